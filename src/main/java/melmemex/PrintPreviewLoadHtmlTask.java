package melmemex;

import app.prefs.AppUtils;
import torrovia.android.v3bizgaze.Activities.PrintPreviewFromHtmlActivity;

public class PrintPreviewLoadHtmlTask implements Runnable {

    public final PrintPreviewFromHtmlActivity activity;

    public PrintPreviewLoadHtmlTask(PrintPreviewFromHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads AppUtils.pendingPrintHtml when run, not when constructed. With a null base URL,
        // relative links in the HTML have nothing to resolve against.
        activity.webView.loadDataWithBaseURL(null, AppUtils.pendingPrintHtml, "text/html", "UTF-8", null);
    }
}
