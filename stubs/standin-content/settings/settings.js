var Settings = { server_url: function () { return ''; } };
