/*
 * Holds a fixed table of symbol versions, each giving an overall width and height, a data-region
 * width and height, and an error-correction spec. The spec has one per-block ECC codeword count
 * and one or two groups of blocks with their data codeword counts. The constructor combines these
 * into a total codeword count, so every entry carries it precomputed. EccSpec and EccBlock are
 * plain holders that exist only to describe that layout.
 */
package qrcode.tables;

public final class VersionInfo {
    /**
     * Entries are in version order, so VERSIONS[v - 1] is version v for v from 1 to 30. The first
     * 24 have width equal to height, and the last six have differing width and height.
     */
    public static final VersionInfo[] VERSIONS = new VersionInfo[]{
        new VersionInfo(1, 10, 10, 8, 8, new EccSpec(5, new EccBlock(1, 3))), // V1
        new VersionInfo(2, 12, 12, 10, 10, new EccSpec(7, new EccBlock(1, 5))), // V2
        new VersionInfo(3, 14, 14, 12, 12, new EccSpec(10, new EccBlock(1, 8))), // V3
        new VersionInfo(4, 16, 16, 14, 14, new EccSpec(12, new EccBlock(1, 12))), // V4
        new VersionInfo(5, 18, 18, 16, 16, new EccSpec(14, new EccBlock(1, 18))), // V5
        new VersionInfo(6, 20, 20, 18, 18, new EccSpec(18, new EccBlock(1, 22))), // V6
        new VersionInfo(7, 22, 22, 20, 20, new EccSpec(20, new EccBlock(1, 30))), // V7
        new VersionInfo(8, 24, 24, 22, 22, new EccSpec(24, new EccBlock(1, 36))), // V8
        new VersionInfo(9, 26, 26, 24, 24, new EccSpec(28, new EccBlock(1, 44))), // V9
        new VersionInfo(10, 32, 32, 14, 14, new EccSpec(36, new EccBlock(1,62))), // V10
        new VersionInfo(11, 36, 36, 16, 16, new EccSpec(42, new EccBlock(1, 86))), // V11
        new VersionInfo(12, 40, 40, 18, 18, new EccSpec(48, new EccBlock(1, 114))), // V12
        new VersionInfo(13, 44, 44, 20, 20, new EccSpec(56, new EccBlock(1, 144))), // V13
        new VersionInfo(14, 48, 48, 22, 22, new EccSpec(68, new EccBlock(1, 174))), // V14
        new VersionInfo(15, 52, 52, 24, 24, new EccSpec(42, new EccBlock(2, 102))), // V15
        new VersionInfo(16, 64, 64, 14, 14, new EccSpec(56, new EccBlock(2, 140))), // V16
        new VersionInfo(17, 72, 72, 16, 16, new EccSpec(36, new EccBlock(4, 92))), // V17
        new VersionInfo(18, 80, 80, 18, 18, new EccSpec(48, new EccBlock(4, 114))), // V18
        new VersionInfo(19, 88, 88, 20, 20, new EccSpec(56, new EccBlock(4, 144))), // V19
        new VersionInfo(20, 96, 96, 22, 22, new EccSpec(68, new EccBlock(4, 174))), // V20
        new VersionInfo(21, 104, 104, 24, 24, new EccSpec(56, new EccBlock(6, 136))), // V21
        new VersionInfo(22, 120, 120, 18, 18, new EccSpec(68, new EccBlock(6, 175))), // V22
        new VersionInfo(23, 132, 132, 20, 20, new EccSpec(62, new EccBlock(8, 163))), // V23
        new VersionInfo(24, 144, 144, 22, 22, new EccSpec(62, new EccBlock(8, 156), new EccBlock(2, 155))), // V24
        new VersionInfo(25, 8, 18, 6, 16, new EccSpec(7, new EccBlock(1, 5))), // V25
        new VersionInfo(26, 8, 32, 6, 14,new EccSpec(11, new EccBlock(1, 10))), // V26
        new VersionInfo(27, 12, 26, 10, 24, new EccSpec(14, new EccBlock(1, 16))), // V27
        new VersionInfo(28, 12, 36, 10, 16, new EccSpec(18, new EccBlock(1, 22))), // V28
        new VersionInfo(29, 16, 36, 14, 16, new EccSpec(24, new EccBlock(1, 32))), // V29
        new VersionInfo(30, 16, 48, 14, 22, new EccSpec(28, new EccBlock(1, 49))), // V30
    };

    public final int version;
    public final int width;
    public final int height;
    public final int dataWidth;
    public final int dataHeight;
    public final EccSpec eccSpec;
    /**
     * Derived once in the constructor as the sum over block groups of blockCount × (dataCodewords
     * + eccCodewordsPerBlock).
     */
    public final int totalCodewords;

    public VersionInfo(final int version, final int width, final int height, final int dataWidth, final int dataHeight, final EccSpec eccSpec) {
        this.version = version;
        this.width = width;
        this.height = height;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.eccSpec = eccSpec;

        // One ECC count applies to every block in every group, so it is read once outside the
        // loop.
        final int eccPerBlockCount = eccSpec.eccCodewordsPerBlock;
        int total = 0;

        // For V24, the groups (8 blocks of 156) and (2 blocks of 155) with 62 ECC each give 8 ×
        // 218 + 2 × 217 = 1744 + 434 = 2178.
        for (final EccBlock eccBlock : eccSpec.blocks) {
            total += (eccBlock.blockCount * (eccBlock.dataCodewords + eccPerBlockCount));
        }

        this.totalCodewords = total;
    }

    @Override
    public String toString() {
        // Yields only the version number, e.g. "7", not the dimensions.
        return String.valueOf(this.version);
    }

    /**
     * Only two constructors exist, so blocks always has length 1 or 2.
     */
    public static final class EccSpec {
        public final int eccCodewordsPerBlock;
        public final EccBlock[] blocks;

        public EccSpec(final int eccCodewordsPerBlock, final EccBlock eccBlockOne) {
            this.eccCodewordsPerBlock = eccCodewordsPerBlock;
            this.blocks = new EccBlock[]{eccBlockOne};
        }

        public EccSpec(final int eccCodewordsPerBlock, final EccBlock eccBlockOne, final EccBlock eccBlockTwo) {
            this.eccCodewordsPerBlock = eccCodewordsPerBlock;
            this.blocks = new EccBlock[]{eccBlockOne, eccBlockTwo};
        }
    }

    /**
     * One group of blockCount identical blocks, each holding dataCodewords data codewords plus the
     * spec's ECC codewords.
     */
    public static final class EccBlock {
        public final int blockCount;
        public final int dataCodewords;

        public EccBlock(final int blockCount, final int dataCodewords) {
            this.blockCount = blockCount;
            this.dataCodewords = dataCodewords;
        }
    }
}
