/*
 * Checks the reader's command builders and response parsers against fixed hex strings. Framed
 * commands are cut down to their APDU by apdu(), and the APDU's fifth element must count the
 * elements after it. Responses are split and classed per SAM interface.
 */
package com.quatelin.rmpay.reader.acr122l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatelin.rmpay.reader.acr122l.ReaderCommands.SAMInterface;
import com.quatelin.rmpay.reader.acr122l.utils.Letters;

import java.util.Arrays;

import org.junit.Test;

public class ReaderCommandsTest {

    @Test
    public void cardCommandsCarryAsManyBytesAsTheirLengthByteSays() {
        assertLengthByteCounts(apdu(CardCommands.getCardPollingCommand(SAMInterface.ONE, CardCommands.CardTagType.TYPE_A)));
        assertLengthByteCounts(apdu(CardCommands.getCardPollingCommand(SAMInterface.ONE, CardCommands.CardTagType.TYPE_B)));
        // Each value template, filled with the same blocks and a four-byte value, must carry
        // exactly as many bytes as its length element promises.
        for (String template : new String[]{CardCommands.CARD_VALUE_INCREMENT, CardCommands.CARD_VALUE_DECREMENT,
                CardCommands.CARD_VALUE_RESTORE, CardCommands.CARD_VALUE_TRANSFER}) {
            assertLengthByteCounts(CardCommands.replaceWriteBlockCommandTokens(template, "01", "04", "01 00 00 00"));
        }
    }

    @Test
    public void readerAddressesEachLineSectorTrailerAndTheBacklightOff() {
        // The first 14 characters are five two-digit elements, and the fourth of them is 20 for
        // LINE2 and 40 for LINE3.
        assertEquals("FF 08 68 20 10", apdu(ReaderCommands.displayAsciiMessageSetC(SAMInterface.ONE,
                ReaderCommands.FontEmphasis.NORMAL, ReaderCommands.LineNumber.LINE2, "41")).substring(0, 14));
        assertEquals("FF 08 68 40 10", apdu(ReaderCommands.displayAsciiMessageSetC(SAMInterface.ONE,
                ReaderCommands.FontEmphasis.NORMAL, ReaderCommands.LineNumber.LINE3, "41")).substring(0, 14));
        assertEquals("FF 00 64 00 00", apdu(ReaderCommands.setLCDBacklightOff(SAMInterface.ONE)));
        // For every one of the 16 sectors, the trailer block is the first block plus 3, so a first
        // block of hex 04 requires a trailer of 07.
        for (int sector = 0; sector < 16; sector++) {
            assertEquals(Integer.parseInt(CardCommands.CLASSIC_1K_SECTOR_BLOCKS[sector], 16) + 3,
                    Integer.parseInt(CardCommands.CLASSIC_1K_SECTOR_TRAILER_BLOCKS[sector], 16));
        }
    }

    @Test
    public void responsesAreClassedPerInterfaceAndKeepTheirDataBytes() {
        assertEquals(ReaderCommands.CommandResponseStatus.FAILURE,
                ReaderCommands.extractCommandStatus(SAMInterface.TWO, "12 FF FF 13"));
        assertEquals("12 80 00 13", ReaderCommands.getCommandResponse(SAMInterface.TWO, "12 FF FF 13 12 80 00 13"));
        assertEquals(0x13, ReaderCommands.getSAMInterfaceEndMarker(SAMInterface.TWO));
        assertEquals("D5 41 00 90 10", ReaderCommands.removeTrailingHexZeros("D5 41 00 90 10 00 00"));
        // For interface ONE, the four leading elements and the trailing 00 are dropped, which
        // leaves only the data bytes.
        assertEquals("D5 41 A0", ReaderCommands.getCommandResponse(SAMInterface.ONE, "02 00 00 03 D5 41 A0 00"));
    }

    @Test
    public void lettersWriteAnAmountWithItsDigits() {
        // Each character becomes its ASCII code in hex, and both the space and the element after
        // the text come out as 00.
        assertTrue(Letters.convertToCode("FARE $2.50").startsWith("46 41 52 45 00 24 32 2E 35 30 00 "));
    }

    /** The APDU of a framed command: the elements between the 11 header elements and the checksum. */
    private static String apdu(String frame) {
        String[] elements = frame.split(" ");
        // Drops the first 11 elements and the last two. With fewer than 13 elements, copyOfRange
        // throws because its start would pass its end.
        return String.join(" ", Arrays.copyOfRange(elements, 11, elements.length - 2));
    }

    private static void assertLengthByteCounts(String apdu) {
        String[] elements = apdu.split(" ");
        // For example, FF 00 00 00 02 D4 04 has 02 as its length element and two elements after
        // it. The APDU itself is the failure message.
        assertEquals(apdu, Integer.parseInt(elements[4], 16), elements.length - 5);
    }
}
