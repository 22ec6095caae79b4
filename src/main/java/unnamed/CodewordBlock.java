package unnamed;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Encapsulates a block of data within a QR Code. QR Codes may split their data into
 * multiple blocks, each of which is a unit of data and error-correction codewords. Each
 * is represented by an instance of this class.
 */
public final class CodewordBlock {
    public final int dataCodewordCount;
    public final byte[] codewords;

    public CodewordBlock(int dataCodewordCount, byte[] codewords) {
        this.dataCodewordCount = dataCodewordCount;
        this.codewords = codewords;
    }

    /**
     * <p>When QR Codes use multiple data blocks, they are actually interleaved.
     * That is, the first byte of data block 1 to n is written, then the second bytes, and so on. This
     * method will separate the data into original blocks.</p>
     *
     * @param rawCodewords bytes as read directly from the QR Code
     * @param version version of the QR Code
     * @param ecLevel error-correction level of the QR Code
     * @return blocks containing original bytes, "de-interleaved" from representation in the
     *         QR Code
     */
    public static CodewordBlock[] fromRawCodewords(byte[] rawCodewords,
                                     QrVersion version,
                                     ErrorCorrectionLevel ecLevel) {

        // The input must hold exactly the version's total codeword count. Anything else throws
        // IllegalArgumentException.
        if (rawCodewords.length != version.totalCodewords()) {
            throw new IllegalArgumentException();
        }

        // Figure out the number and size of data blocks used by this version and
        // error correction level
        QrVersion.BlockSet ecBlocks = version.blocksFor(ecLevel);

        // First count the total number of data blocks
        int totalBlocks = 0;
        QrVersion.BlockGroup[] ecBlockArray = ecBlocks.groups();
        for (QrVersion.BlockGroup ecBlock : ecBlockArray) {
            totalBlocks += ecBlock.count();
        }

        // Now establish blocks of the appropriate size and number of data codewords
        CodewordBlock[] result = new CodewordBlock[totalBlocks];
        int numResultBlocks = 0;
        for (QrVersion.BlockGroup ecBlock : ecBlockArray) {
            for (int i = 0; i < ecBlock.count(); i++) {
                int numDataCodewords = ecBlock.dataCodewords();
                // Each block holds its group's data codewords plus the same error-correction
                // count, which all groups share.
                int numBlockCodewords = ecBlocks.ecCodewordsPerBlock() + numDataCodewords;
                result[numResultBlocks++] = new CodewordBlock(numDataCodewords, new byte[numBlockCodewords]);
            }
        }

        // All blocks have the same amount of data, except that the last n
        // (where n may be 0) have 1 more byte. Figure out where these start.
        int shorterBlocksTotalCodewords = result[0].codewords.length;
        // Scans back from the last block to the last one of the shorter length. This relies on
        // longer blocks following shorter ones.
        int longerBlocksStartAt = result.length - 1;
        while (longerBlocksStartAt >= 0) {
            int numCodewords = result[longerBlocksStartAt].codewords.length;
            if (numCodewords == shorterBlocksTotalCodewords) {
                break;
            }
            longerBlocksStartAt--;
        }
        // Moves from the last shorter block to the first longer one. When all blocks are equal
        // this is result.length, so there are no longer blocks.
        longerBlocksStartAt++;

        int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.ecCodewordsPerBlock();
        // The last elements of result may be 1 element longer;
        // first fill out as many elements as all of them have
        int rawCodewordsOffset = 0;
        // Example: two blocks of 15 data codewords and two of 16, with 18 error-correction
        // codewords each. That is 60 interleaved bytes here, 2 extra bytes below, then 72
        // error-correction bytes, 134 in total.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
            }
        }
        // Fill out the last data block in the longer ones
        for (int j = longerBlocksStartAt; j < numResultBlocks; j++) {
            result[j].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
        }
        // Now add in error correction blocks
        int max = result[0].codewords.length;
        for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                // Longer blocks hold one extra data byte, so their error-correction bytes start
                // one index later.
                int iOffset = j < longerBlocksStartAt ? i : i + 1;
                result[j].codewords[iOffset] = rawCodewords[rawCodewordsOffset++];
            }
        }
        return result;
    }

    public byte[] getCodewords() {
        return codewords;
    }

    public int getDataCodewordCount() {
        return dataCodewordCount;
    }
}
