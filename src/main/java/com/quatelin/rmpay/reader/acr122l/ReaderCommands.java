/*
 * Builds the hex-text command frames sent to a reader over its SAM serial interfaces and
 * interprets the reader's replies. Every outgoing frame has an STX, a ten-byte bulk-out header
 * plus any data bytes, one check byte from Utilities.exclusiveOR over that header and data, and an
 * ETX. createSAMCommand, createSetBaudCommand and the activate and deactivate builders assemble
 * the frames, and calculateAPDUCommandLength supplies the length field. The public LED, LCD,
 * buzzer and display methods pick a fixed command constant or append a hex message, then delegate
 * to createSAMCommand. On the way back, extractCommandStatus matches the start of a reply against
 * the interface's four-byte success or failure code, and getCommandResponse strips that code and
 * any trailing 00 elements to leave the data.
 */
package com.quatelin.rmpay.reader.acr122l;

import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.hexutilities.Utilities;

/**
 * Command text here is written as uppercase hex bytes separated by single spaces, e.g. "FF 00 41
 * 01 00". calculateAPDUCommandLength counts elements by splitting on that space, so a double space
 * adds an empty element and a missing separator merges two bytes into one, and either changes the
 * computed length.
 */
public class ReaderCommands {
    /**
     * Start-of-frame markers indexed by SAMInterface.getInterfaceNo(), so ONE, TWO and THREE open
     * frames with 02, 12 and 22; SAM_ETX at the same index closes them.
     */
    static final String[] SAM_STX = { "02", "12", "22" };
    /**
     * The end markers pair with SAM_STX by index and are also the last element of each interface's
     * four-byte reply code below.
     */
    static final String[] SAM_ETX = { "03", "13", "23" };
    /**
     * createSetBaudCommand frames its command with this pair instead of an interface's markers, so
     * a baud change takes no SAMInterface.
     */
    static final String BAUD_CHANGE_STX = "32";
    static final String BAUD_CHANGE_ETX = "33";

    /**
     * Byte-array replies shorter than this fail the require in the byte-array overloads; it
     * matches the four elements of each status code.
     */
    private static final int READER_RESPONSE_MINIMUM_LENGTH = 4;
    /**
     * Each reply code is the interface's STX, two status bytes and its ETX, with 00 00 for success
     * and FF FF for failure; the codes are matched only at the very start of a reply.
     */
    private static final String READER_SAM_1_RESPONSE_SUCCESS_CODE = "02 00 00 03";
    private static final String READER_SAM_1_RESPONSE_FAILURE_CODE = "02 FF FF 03";
    private static final String READER_SAM_2_RESPONSE_SUCCESS_CODE = "12 00 00 13";
    private static final String READER_SAM_2_RESPONSE_FAILURE_CODE = "12 FF FF 13";
    private static final String READER_SAM_3_RESPONSE_SUCCESS_CODE = "22 00 00 23";
    private static final String READER_SAM_3_RESPONSE_FAILURE_CODE = "22 FF FF 23";
    // Reader commands ---------------------------------------------------------------------------------------
    public static final String LED_READY = "FF 00 41 01 00";
    public static final String LED_COMPLETE = "FF 00 41 04 00";
    public static final String LED_PROGRESS = "FF 00 41 02 00";
    public static final String LED_ERROR = "FF 00 41 08 00";
    public static final String LED_ALL_ON = "FF 00 41 0F 00";
    public static final String LED_ALL_OFF = "FF 00 41 00 00";
    public static final String LED_CONTROLS_ON = "FF 00 43 FF 00";
    public static final String LED_CONTROLS_OFF = "FF 00 43 00 00";
    public static final String GET_FIRMWARE_COMMAND = "FF 00 48 00 10";
    // Buzzer commands
    public static final String BUZZER_LONG_SINGLE = "FF 00 42 00 03 0A 05 01";
    public static final String BUZZER_LONG_REPEAT = "FF 00 42 00 03 0A 05 05";
    public static final String BUZZER_SHORT_SINGLE = "FF 00 42 00 03 05 05 01";
    public static final String BUZZER_SHORT_REPEAT = "FF 00 42 00 03 05 05 05";
    public static final String BUZZER_OFF = "FF 00 42 00 03 05 05 00";
    // LCD Display commands
    public static final String LCD_DISPLAY_SPACE_CHARACTER = "00";
    public static final String LCD_DISPLAY_BACKLIGHT_ON = "FF 00 64 FF 00";
    public static final String LCD_DISPLAY_BACKLIGHT_OFF = "FF 00 64 00 00";
    public static final String LCD_CONTRAST_DARKEST = "FF 00 6C 0F 00";
    public static final String LCD_CONTRAST_BRIGHTEST = "FF 00 6C 00 00";
    public static final String LCD_CONTRAST_MEDIUM = "FF 00 6C 08 00";
    public static final String LCD_CLEAR_DISPLAY = "FF 00 60 00 00";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_A_LINE_1 = "FF 10 68 01"; // Followed by the message length
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_A_LINE_2 = "FF 00 68 40 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_A_LINE_1 = "FF 80 68 00 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_A_LINE_2 = "FF 80 68 40 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_B_LINE_1 = "FF 04 68 00 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_B_LINE_2 = "FF 04 68 40 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_B_LINE_1 = "FF 84 68 00 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_B_LINE_2 = "FF 84 68 40 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_1 = "FF 08 68 00 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_2 = "FF 08 68 20 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_3 = "FF 08 68 40 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_4 = "FF 08 68 60 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_1 = "FF 88 68 00 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_2 = "FF 88 68 20 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_3 = "FF 88 68 40 10";
    public static final String LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_4 = "FF 88 68 60 10";

    /**
     * Parts of the activate header; with the type byte, the four-byte zero length, slot, sequence
     * and power byte, these two bytes make a ten-byte header with no data.
     */
    private static final String SAM_MESSAGE_ACTIVATE_FUTURE_USE = "00 00";
    private static final String SAM_MESSAGE_ACTIVATE_TYPE = "62";
    private static final String SAM_MESSAGE_B_SEQ = "00";
    private static final String SAM_MESSAGE_B_SLOT = "00";
    /**
     * Three bytes here against two for activate, because the deactivate header has no power-select
     * byte; both headers still total ten bytes.
     */
    private static final String SAM_MESSAGE_DEACTIVATE_FUTURE_USE = "00 00 00";
    private static final String SAM_MESSAGE_DEACTIVATE_TYPE = "63";
    /**
     * All-zero length because the activate and deactivate frames carry no data field.
     */
    private static final String SAM_MESSAGE_DW_LENGTH = "00 00 00 00";
    private static final String SAM_MESSAGE_POWER_SELECT = "00";
    private static final String SAM_APDU_TRANSMISSION_BWI = "00";
    private static final String SAM_APDU_TRANSMISSION_B_SEQ = "00";
    private static final String SAM_APDU_TRANSMISSION_B_SLOT = "00";
    /**
     * Type byte of every data-carrying frame, used by both createSAMCommand and
     * createSetBaudCommand.
     */
    private static final String SAM_APDU_TRANSMISSION_MESSAGE_TYPE = "6F";
    /**
     * Fallback length field that calculateAPDUCommandLength keeps when the command splits into no
     * elements or more than 255.
     */
    private static final String SAM_APDU_TRANSMISSION_DW_LENGTH_DEFAULT = "00 00 00 00";
    private static final String SAM_APDU_TRANSMISSION_LEVEL_PARAM = "00 00";
    /**
     * Private and reached only through setDeviceBaudRate, which wraps them with
     * createSetBaudCommand.
     */
    private static final String SET_DEVICE_9600_BAUD_RATE = "FF 00 44 00 00";
    private static final String SET_DEVICE_115200_BAUD_RATE = "FF 00 44 01 00";
    /**
     * Joins elements when frames are built and splits commands when they are counted;
     * removeTrailingHexZeros also relies on this one-character separator to keep its
     * three-character element alignment.
     */
    private static final String HEX_COMMAND_SEPARATOR = " ";
    /**
     * Replacement text for replaceFirst, so a matched status code is deleted from the reply.
     */
    private static final String HEX_COMMAND_REMOVAL_TOKEN = "";
    /**
     * Measured in characters of spaced hex, not bytes: sixteen elements take 16 × 2 digits plus 15
     * separators, which is 47.
     */
    public static final int LONGEST_DISPLAY_MESSAGE_LENGTH = 47;
    /**
     * Public counterpart of the four-element reply codes and of READER_RESPONSE_MINIMUM_LENGTH.
     */
    public static final int READER_SAM_RESPONSE_BYTE_LENGTH = 4;
    /**
     * Carries a trailing space so three can be concatenated; calculateAPDUCommandLength trims the
     * last one.
     */
    private static final String HEX_COMMAND_ZERO_ELEMENT = "00 ";
    /**
     * Pads a single hex digit to two in calculateAPDUCommandLength and, doubled, forms the "00"
     * element that removeTrailingHexZeros strips.
     */
    private static final String HEX_COMMAND_ZERO_FILLER = "0";

    /**
     * Private, so no code outside the class can create an instance; every other member is static.
     */
    private ReaderCommands() {
        super();
    }

    /**
     * Only BAUD_9600 and BAUD_115200 map to a command, chosen by identity; a null rate leaves
     * returnCommand null and the ensure below receives false.
     */
    public static String setDeviceBaudRate(final SerialBaudRate baudRate) {
        String returnCommand = null;

        if (SerialBaudRate.BAUD_9600 == baudRate) {
            returnCommand = createSetBaudCommand(
            SET_DEVICE_9600_BAUD_RATE);
        } else if (SerialBaudRate.BAUD_115200 == baudRate) {
            returnCommand = createSetBaudCommand(
            SET_DEVICE_115200_BAUD_RATE);
        }
        Dbc.ensure("Command must be valid",
            ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    /**
     * Package-private frame builder like createSAMCommand, but framed with BAUD_CHANGE_STX and
     * BAUD_CHANGE_ETX and with no interface argument. For the five-element baud command the length
     * field becomes "05 00 00 00", giving a header of 10 + 5 = 15 bytes before the check byte.
     */
    static String createSetBaudCommand(final String apduCommand) {
        StringBuffer command = new StringBuffer();

        Dbc.require("Valid APDU command must be specified", ((null != apduCommand) && (apduCommand.length() > 0)));
        StringBuffer bulkOutHeader = new StringBuffer();
        // Begin Frame with STX
        command.append(BAUD_CHANGE_STX + HEX_COMMAND_SEPARATOR);
        // Build bulk out header first before applying exclusive OR
        // Message Type
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_MESSAGE_TYPE + HEX_COMMAND_SEPARATOR);
        // dwLength: Number of bytes in abDataField
        bulkOutHeader.append(calculateAPDUCommandLength(apduCommand) + HEX_COMMAND_SEPARATOR);
        // bSlot
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_B_SLOT + HEX_COMMAND_SEPARATOR);
        // bSeq
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_B_SEQ + HEX_COMMAND_SEPARATOR);
        // bBWI or bOEMSpecific
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_BWI + HEX_COMMAND_SEPARATOR);
        // Level Parameter
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_LEVEL_PARAM + HEX_COMMAND_SEPARATOR);
        // The command goes into bulkOutHeader rather than straight into command, so the check byte
        // below is computed over header and data together.
        bulkOutHeader.append(apduCommand);
        command.append(bulkOutHeader.toString() + HEX_COMMAND_SEPARATOR);
        // The check byte covers only bulkOutHeader; the STX already in command is excluded, and
        // the byte is written as hex text just before the ETX.
        byte[] byteArray = new byte[1];
        byteArray[0] = Utilities
                .exclusiveOR(Utilities.convertDisplayInHexToBytes(bulkOutHeader.toString()));
        command.append(Utilities.toHexString(byteArray) + HEX_COMMAND_SEPARATOR);
        // End Frame with ETX
        command.append(BAUD_CHANGE_ETX);
        Dbc.ensure("Command must be valid", ((null != command.toString()) && (command.toString().length() > 0)));
        return command.toString();
    }

    /**
     * Builds the ten-byte activate header with no data. samInterface goes straight to
     * getInterfaceNo() here, so a null value throws NullPointerException at the first array index.
     */
    public static String getActivateSAMInterface(final SAMInterface samInterface) {
        StringBuffer command = new StringBuffer();
        StringBuffer bulkOutHeader = new StringBuffer();

        // Begin Frame with STX
        command.append(SAM_STX[samInterface.getInterfaceNo()] + HEX_COMMAND_SEPARATOR);
        // Build bulk out header first before applying exclusive OR
        // Message Type
        bulkOutHeader.append(SAM_MESSAGE_ACTIVATE_TYPE + HEX_COMMAND_SEPARATOR);
        // dwLength: Number of bytes in abDataField
        bulkOutHeader.append(SAM_MESSAGE_DW_LENGTH + HEX_COMMAND_SEPARATOR);
        // bSlot
        bulkOutHeader.append(SAM_MESSAGE_B_SLOT + HEX_COMMAND_SEPARATOR);
        // bSeq
        bulkOutHeader.append(SAM_MESSAGE_B_SEQ + HEX_COMMAND_SEPARATOR);
        // bPowerSelect or bClockControl
        bulkOutHeader.append(SAM_MESSAGE_POWER_SELECT + HEX_COMMAND_SEPARATOR);
        // Activate or Clock Function Parameter
        bulkOutHeader.append(SAM_MESSAGE_ACTIVATE_FUTURE_USE);
        // The same header text is copied into the frame and then parsed back to bytes for the
        // check byte, so the frame and its check byte always describe the same bytes.
        command.append(bulkOutHeader.toString() + HEX_COMMAND_SEPARATOR);
        byte[] byteArray = new byte[1];
        byteArray[0] = Utilities
                .exclusiveOR(Utilities.convertDisplayInHexToBytes(bulkOutHeader.toString()));
        command.append(Utilities.toHexString(byteArray) + HEX_COMMAND_SEPARATOR);
        // End Frame with ETX
        command.append(SAM_ETX[samInterface.getInterfaceNo()]);
        Dbc.ensure("Command must be valid", ((null != command.toString()) && (command.toString().length() > 0)));
        return command.toString();
    }

    /**
     * Mirrors getActivateSAMInterface with type 63 and three trailing zero bytes in place of the
     * power byte and two-byte parameter. This header is also ten bytes, and the frame carries no
     * data.
     */
    public static String getDeactivateSAMInterface(final SAMInterface samInterface) {
        StringBuffer command = new StringBuffer();
        StringBuffer bulkOutHeader = new StringBuffer();

        // Begin Frame with STX
        command.append(SAM_STX[samInterface.getInterfaceNo()] + HEX_COMMAND_SEPARATOR);
        // Build bulk out header first before applying exclusive OR
        // Message Type
        bulkOutHeader.append(SAM_MESSAGE_DEACTIVATE_TYPE + HEX_COMMAND_SEPARATOR);
        // dwLength: Number of bytes in abDataField
        bulkOutHeader.append(SAM_MESSAGE_DW_LENGTH + HEX_COMMAND_SEPARATOR);
        // bSlot
        bulkOutHeader.append(SAM_MESSAGE_B_SLOT + HEX_COMMAND_SEPARATOR);
        // bSeq
        bulkOutHeader.append(SAM_MESSAGE_B_SEQ + HEX_COMMAND_SEPARATOR);
        // Future use
        bulkOutHeader.append(SAM_MESSAGE_DEACTIVATE_FUTURE_USE);
        command.append(bulkOutHeader.toString() + HEX_COMMAND_SEPARATOR);
        byte[] byteArray = new byte[1];
        byteArray[0] = Utilities
                .exclusiveOR(Utilities.convertDisplayInHexToBytes(bulkOutHeader.toString()));
        command.append(Utilities.toHexString(byteArray) + HEX_COMMAND_SEPARATOR);
        // End Frame with ETX
        command.append(SAM_ETX[samInterface.getInterfaceNo()]);
        Dbc.ensure("Command must be valid", ((null != command.toString()) && (command.toString().length() > 0)));
        return command.toString();
    }

    /**
     * The firmware query and the LCD and LED wrappers that follow differ only in the constant they
     * pass to createSAMCommand, which checks the interface and wraps the command in a frame.
     */
    public static String getFirmware(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, GET_FIRMWARE_COMMAND);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLCDBacklightOn(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LCD_DISPLAY_BACKLIGHT_ON);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLCDBacklightOff(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LCD_DISPLAY_BACKLIGHT_OFF);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLCDContrastDarkest(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LCD_CONTRAST_DARKEST);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLCDContrastBrightest(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LCD_CONTRAST_BRIGHTEST);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLCDContrastMedium(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LCD_CONTRAST_MEDIUM);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String clearLCDDisplay(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LCD_CLEAR_DISPLAY);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLEDLightsOn(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LED_CONTROLS_ON);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    /**
     * Accepts any led command string, normally one of the LED_ constants; a null or empty string
     * fails createSAMCommand's require, since this method has no check of its own.
     */
    public static String setLEDLight(final SAMInterface samInterface, final String led) {
        String returnCommand = createSAMCommand(samInterface, led);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String setLEDLightsOff(final SAMInterface samInterface) {
        String returnCommand = createSAMCommand(samInterface, LED_CONTROLS_OFF);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    /**
     * The require here repeats createSAMCommand's own check, but reports the failure with a
     * buzzer-specific message.
     */
    public static String soundBuzzer(final SAMInterface samInterface, final String buzzerCommand) {
        Dbc.require("Buzzer command must be specified", ((null != buzzerCommand) && (buzzerCommand.length() > 0)));
        String returnCommand = createSAMCommand(samInterface, buzzerCommand);
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String displayAsciiMessageSetA(final SAMInterface samInterface, final FontEmphasis fontEmphasis,
            final LineNumber lineNumber, final String hexMessage, final String charLength ) {
        Dbc.require("Invalid display line number for specified character set",
                ((LineNumber.LINE1 == lineNumber) || (LineNumber.LINE2 == lineNumber)));
        // hexMessage is already hex text, so the 47-character cap allows at most sixteen spaced
        // bytes.
        Dbc.require("Display message must be valid", ((null != hexMessage) && (hexMessage.length() > 0) && (hexMessage.length() <= LONGEST_DISPLAY_MESSAGE_LENGTH)));
        String returnCommand;

        returnCommand = null;
        // A null fontEmphasis matches no branch, leaving returnCommand null so the ensure below
        // receives false.
        if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE1 == lineNumber)) {

            returnCommand = createSAMCommand(samInterface, LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_A_LINE_1 + HEX_COMMAND_SEPARATOR + charLength + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE2 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_A_LINE_2 + HEX_COMMAND_SEPARATOR
                            + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE1 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_A_LINE_1 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE2 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_A_LINE_2 + HEX_COMMAND_SEPARATOR + hexMessage);
        }
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    /**
     * Same checks and branching as set A, but every set B header already has five elements, so the
     * message is appended directly with no length element.
     */
    public static String displayAsciiMessageSetB(final SAMInterface samInterface, final FontEmphasis fontEmphasis,
            final LineNumber lineNumber, final String hexMessage) {
        Dbc.require("Invalid display line number for specified character set",
                ((LineNumber.LINE1 == lineNumber) || (LineNumber.LINE2 == lineNumber)));
        Dbc.require("Display message must be valid", ((null != hexMessage) && (hexMessage.length() > 0) && (hexMessage.length() <= LONGEST_DISPLAY_MESSAGE_LENGTH)));
        String returnCommand;

        returnCommand = null;
        if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE1 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_B_LINE_1 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE2 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_B_LINE_2 + HEX_COMMAND_SEPARATOR
                            + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE1 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_B_LINE_1 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE2 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_B_LINE_2 + HEX_COMMAND_SEPARATOR + hexMessage);
        }
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    public static String displayAsciiMessageSetC(final SAMInterface samInterface, final FontEmphasis fontEmphasis,
            final LineNumber lineNumber, final String hexMessage) {
        Dbc.require("Display message must be valid", ((null != hexMessage) && (hexMessage.length() > 0) && (hexMessage.length() <= LONGEST_DISPLAY_MESSAGE_LENGTH)));
        String returnCommand;

        returnCommand = null;
        // As in the other sets, a null emphasis or line leaves returnCommand null for the ensure.
        if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE1 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_1 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE2 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_2 + HEX_COMMAND_SEPARATOR
                            + hexMessage);
        } else if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE3 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_3 + HEX_COMMAND_SEPARATOR
                            + hexMessage);
        } else if ((FontEmphasis.NORMAL == fontEmphasis) && (LineNumber.LINE4 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_NORMAL_SET_C_LINE_4 + HEX_COMMAND_SEPARATOR
                            + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE1 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_1 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE2 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_2 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE3 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_3 + HEX_COMMAND_SEPARATOR + hexMessage);
        } else if ((FontEmphasis.BOLD == fontEmphasis) && (LineNumber.LINE4 == lineNumber)) {
            returnCommand = createSAMCommand(samInterface,
                    LCD_DISPLAY_ASCII_MESSAGE_BOLD_SET_C_LINE_4 + HEX_COMMAND_SEPARATOR + hexMessage);
        }
        Dbc.ensure("Command must be valid", ((null != returnCommand) && (returnCommand.length() > 0)));
        return returnCommand;
    }

    /**
     * Central builder for data-carrying frames: after requiring one of the three interfaces and a
     * non-empty command, it emits STX, the 6F header with the computed length, the command, the
     * check byte and ETX. For LED_READY on interface ONE the header is "6F 05 00 00 00 00 00 00 00
     * 00 FF 00 41 01 00", fifteen bytes, and the frame opens with 02 and closes with 03.
     */
    static String createSAMCommand(final SAMInterface samInterface, final String apduCommand) {
        Dbc.require("Valid Reader SAM interface must be specified",
                ((SAMInterface.ONE == samInterface) || (SAMInterface.TWO == samInterface) || (SAMInterface.THREE == samInterface)));
        Dbc.require("Valid APDU command must be specified", ((null != apduCommand) && (apduCommand.length() > 0)));
        StringBuffer command = new StringBuffer();
        StringBuffer bulkOutHeader = new StringBuffer();

        // Begin Frame with STX
        command.append(SAM_STX[samInterface.getInterfaceNo()] + HEX_COMMAND_SEPARATOR);
        // Build bulk out header first before applying exclusive OR
        // Message Type
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_MESSAGE_TYPE + HEX_COMMAND_SEPARATOR);
        // dwLength: Number of bytes in abDataField
        bulkOutHeader.append(calculateAPDUCommandLength(apduCommand) + HEX_COMMAND_SEPARATOR);
        // bSlot
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_B_SLOT + HEX_COMMAND_SEPARATOR);
        // bSeq
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_B_SEQ + HEX_COMMAND_SEPARATOR);
        // bBWI or bOEMSpecific
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_BWI + HEX_COMMAND_SEPARATOR);
        // Level Parameter
        bulkOutHeader.append(SAM_APDU_TRANSMISSION_LEVEL_PARAM + HEX_COMMAND_SEPARATOR);
        // The command becomes the data field counted by the length element above.
        bulkOutHeader.append(apduCommand);
        command.append(bulkOutHeader.toString() + HEX_COMMAND_SEPARATOR);
        // Exactly one check byte is produced whatever the frame length, and it is computed from
        // the header and data text only.
        byte[] byteArray = new byte[1];
        byteArray[0] = Utilities
                .exclusiveOR(Utilities.convertDisplayInHexToBytes(bulkOutHeader.toString()));
        command.append(Utilities.toHexString(byteArray) + HEX_COMMAND_SEPARATOR);
        // End Frame with ETX
        command.append(SAM_ETX[samInterface.getInterfaceNo()]);
        Dbc.ensure("Command must be valid", ((null != command.toString()) && (command.toString().length() > 0)));
        return command.toString();
    }

    /**
     *
     * The length (dwLength) is a four-byte field so it has four elements each represented by two Hex characters (0-F) or one byte (0x00 -> 0xFF)
     */
    public static String calculateAPDUCommandLength(final String apduCommand) {
        // split drops trailing empty strings but keeps leading ones, so "FF 00 " counts as 2 while
        // " FF 00" counts as 3. A string of only spaces yields no elements and keeps the default.
        Dbc.require("Valid APDU command must be specified", ((null != apduCommand) && (apduCommand.length() > 0)));
        String returnCommandLength;

        // Format of SAM APDU command length = [Number of elements in the command (input)] [1 x 00 elem (0x00)] [1 x 00 elem (0x00)] [1 x 00 elem (0x00)]
        returnCommandLength = SAM_APDU_TRANSMISSION_DW_LENGTH_DEFAULT;
        String[] commandValues = apduCommand.split(HEX_COMMAND_SEPARATOR);
        // Counts of 1 to 15 give one hex digit and need the "0" filler, so 5 becomes "05 00 00
        // 00". Counts of 16 to 255 already give two digits, so 16 becomes "10 00 00 00". Larger
        // counts match neither branch and keep the all-zero default.
        if (commandValues.length > 0) {
            // The element count goes into the first byte of the four byte length field,
            // followed by three zero bytes
            if (commandValues.length <= 15) {
                // Buffer hex length by 1 Hex Digit
                returnCommandLength = HEX_COMMAND_ZERO_FILLER + Integer.toHexString(commandValues.length).toUpperCase().trim() + HEX_COMMAND_SEPARATOR +
                /* 1 */HEX_COMMAND_ZERO_ELEMENT + /* 2 */HEX_COMMAND_ZERO_ELEMENT + /* 3 */HEX_COMMAND_ZERO_ELEMENT;
            } else if (commandValues.length <= 255) {
                // Two digits fit here without padding; a count above 255 would need three and is
                // left unchanged by both branches.
                returnCommandLength = Integer.toHexString(commandValues.length).toUpperCase().trim() + HEX_COMMAND_SEPARATOR +
                /* 1 */HEX_COMMAND_ZERO_ELEMENT + /* 2 */HEX_COMMAND_ZERO_ELEMENT + /* 3 */HEX_COMMAND_ZERO_ELEMENT;
            }
            // Removes the trailing space left by the last HEX_COMMAND_ZERO_ELEMENT; the default
            // value has none to remove.
            returnCommandLength = returnCommandLength.trim();
        }
        Dbc.ensure("Bulk out header parameter length element must be specified",
                ((null != returnCommandLength) && (returnCommandLength.length() > 0)));
        return returnCommandLength;
    }

    /**
     * Converts the raw reply to hex text and defers to the string overload; the require demands at
     * least four bytes, one full status code.
     */
    public static CommandResponseStatus extractCommandStatus(final SAMInterface samInterface, final byte[] commandResponseStatus) {
        Dbc.require("Command Response status byte array must exist",
                ((null != commandResponseStatus) && (commandResponseStatus.length >= READER_RESPONSE_MINIMUM_LENGTH)));
        String hexCommandStatus = (Utilities.toHexString(commandResponseStatus));
        return extractCommandStatus(samInterface, hexCommandStatus);
    }

    /**
     * Derive the command status from the hex response of the Reader.
     * The status is SUCCESS or FAILURE when the response starts with the matching status code of the SAM interface,
     * otherwise INDETERMINATE
     *
     * @param hexCommandStatus The full response from the SAM card reader
     * @return the command response status
     */
    public static CommandResponseStatus extractCommandStatus(final SAMInterface samInterface, final String hexCommandStatus) {
        // The length test is true for any non-null string, so an empty reply passes and yields
        // INDETERMINATE.
        Dbc.require("Command Response status byte array must exist", ((null != hexCommandStatus) && (hexCommandStatus.length() >= 0)));
        // Stays INDETERMINATE for a null interface, or for a reply that begins with neither code,
        // such as a reply framed for another interface.
        CommandResponseStatus responseStatus = CommandResponseStatus.INDETERMINATE;

        if (SAMInterface.ONE == samInterface) {
            // Success is tested first, but the two codes differ in their second element, so at
            // most one can match.
            if (discoverCommandStatus(hexCommandStatus, READER_SAM_1_RESPONSE_SUCCESS_CODE)) {
                responseStatus = CommandResponseStatus.SUCCESS;
            } else if (discoverCommandStatus(hexCommandStatus, READER_SAM_1_RESPONSE_FAILURE_CODE)) {
                responseStatus = CommandResponseStatus.FAILURE;
            }
        } else if (SAMInterface.TWO == samInterface) {
            if (discoverCommandStatus(hexCommandStatus, READER_SAM_2_RESPONSE_SUCCESS_CODE)) {
                responseStatus = CommandResponseStatus.SUCCESS;
            } else if (discoverCommandStatus(hexCommandStatus, READER_SAM_2_RESPONSE_FAILURE_CODE)) {
                responseStatus = CommandResponseStatus.FAILURE;
            }
        } else if (SAMInterface.THREE == samInterface) {
            if (discoverCommandStatus(hexCommandStatus, READER_SAM_3_RESPONSE_SUCCESS_CODE)) {
                responseStatus = CommandResponseStatus.SUCCESS;
            } else if (discoverCommandStatus(hexCommandStatus, READER_SAM_3_RESPONSE_FAILURE_CODE)) {
                responseStatus = CommandResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }

    /**
     * A plain prefix test: a code that appears later in the reply is not found, and the reply must
     * be in the same uppercase, space-separated form as the code.
     */
    private static boolean discoverCommandStatus(final String hexCommandResponse, final String hexStatus) {
        boolean statusCodeFound = false;
        if (hexCommandResponse.startsWith(hexStatus)) {
            statusCodeFound = true;
        }
        return statusCodeFound;
    }

    /**
     * Converts the reply to hex text with Utilities.toHexString and reuses the string overload,
     * after requiring at least four bytes.
     */
    public static String getCommandResponse(final SAMInterface samInterface, final byte[] commandResponse) {
        Dbc.require("Command Response byte array must exist", ((null != commandResponse) && (commandResponse.length >= READER_RESPONSE_MINIMUM_LENGTH)));
        String hexCommandResponse = Utilities.toHexString(commandResponse);
        return getCommandResponse(samInterface, hexCommandResponse);
    }

    /**
     * Derive the command response data specific to the processed Reader command
     *
     * @param hexCommandResponse The full response from the SAM card reader
     * @return String representation of the command response
     */
    public static String getCommandResponse(final SAMInterface samInterface, final String hexCommandResponse) {
        // An empty string passes this require, but then fails the non-empty require in
        // removeTrailingHexZeros.
        Dbc.require("Command Response must exist", ((null != hexCommandResponse) && (hexCommandResponse.length() >= 0)));
        String hexResponse;

        // A null interface matches no branch and leaves hexResponse null, which also fails
        // removeTrailingHexZeros's require.
        hexResponse = null;
        if (SAMInterface.ONE == samInterface) {
            // When the reply opens with one of this interface's codes, the code and the space
            // after it are removed; otherwise the whole reply is kept. "02 00 00 03 90 00" yields
            // "90" after trimming. A reply that is only "02 00 00 03" has no following space, so
            // it keeps its code and is returned whole.
            if (discoverCommandStatus(hexCommandResponse, READER_SAM_1_RESPONSE_SUCCESS_CODE) ||
                    discoverCommandStatus(hexCommandResponse, READER_SAM_1_RESPONSE_FAILURE_CODE)) {
                hexResponse = extractCommandResponseStatusCode(hexCommandResponse,
                        READER_SAM_1_RESPONSE_SUCCESS_CODE, READER_SAM_1_RESPONSE_FAILURE_CODE);
            } else {
                hexResponse = hexCommandResponse;
            }
        } else if (SAMInterface.TWO == samInterface) {
            if (discoverCommandStatus(hexCommandResponse, READER_SAM_2_RESPONSE_SUCCESS_CODE) ||
                    discoverCommandStatus(hexCommandResponse, READER_SAM_2_RESPONSE_FAILURE_CODE)) {
                hexResponse = extractCommandResponseStatusCode(hexCommandResponse,
                        READER_SAM_2_RESPONSE_SUCCESS_CODE, READER_SAM_2_RESPONSE_FAILURE_CODE);
            } else {
                hexResponse = hexCommandResponse;
            }

        } else if (SAMInterface.THREE == samInterface) {
            if (discoverCommandStatus(hexCommandResponse, READER_SAM_3_RESPONSE_SUCCESS_CODE) ||
                    discoverCommandStatus(hexCommandResponse, READER_SAM_3_RESPONSE_FAILURE_CODE)) {
                hexResponse = extractCommandResponseStatusCode(hexCommandResponse,
                        READER_SAM_3_RESPONSE_SUCCESS_CODE, READER_SAM_3_RESPONSE_FAILURE_CODE);
            } else {
                hexResponse = hexCommandResponse;
            }
        }
        // Trailing 00 elements are trimmed from the data whichever branch produced it.
        return removeTrailingHexZeros(hexResponse);
    }

    /**
     * Both patterns are tried in turn; a reply can start with at most one of the codes, so at most
     * one replacement takes effect.
     */
    private static String extractCommandResponseStatusCode(final String hexResponse, final String successCode,
            final String failureCode) {
        // replaceFirst takes a regular expression; the codes hold only hex digits and spaces, so
        // they match literally, and "^" keeps the match to the start of the response.
        String sanitisedHexResponse = hexResponse.replaceFirst("^" + successCode + HEX_COMMAND_SEPARATOR,
                HEX_COMMAND_REMOVAL_TOKEN);
        return sanitisedHexResponse.replaceFirst("^" + failureCode + HEX_COMMAND_SEPARATOR, HEX_COMMAND_REMOVAL_TOKEN);
    }

    /**
     * Walks back from the end, removing separators one character at a time and "00" elements two
     * characters at a time, and stops at the first other character.
     */
    public static String removeTrailingHexZeros(final String hexResponse) {
        Dbc.require("Hex string must be specified", ((null != hexResponse) && (hexResponse.length() > 0)));
        String character;
        String hexShortenedResponse;

        // Trim trailing zeros and separators
        hexShortenedResponse = hexResponse;
        // Strips whole "00" elements, not single digits, so "01 A0 00" becomes "01 A0", "90 10"
        // stays and "00 00" becomes an empty string. An element's second digit is at i - 1 when
        // i % 3 == 2.
        for (int i = hexShortenedResponse.length(); i > 0; i--) {
            character = hexShortenedResponse.substring(i - 1, i);
            if (character.equals(HEX_COMMAND_SEPARATOR)) {
                hexShortenedResponse = hexShortenedResponse.substring(0, i - 1);
            } else if ((i % 3 == 2) && hexShortenedResponse.substring(i - 2, i).equals(HEX_COMMAND_ZERO_FILLER + HEX_COMMAND_ZERO_FILLER)) {
                hexShortenedResponse = hexShortenedResponse.substring(0, i - 2);
                // This extra decrement plus the loop's own moves i past both removed digits, so
                // the next check falls on the separator before them.
                i--;
            } else {
                // Any other character ends the trimming, including a lone 0 such as the one in
                // "A0", because only a whole aligned "00" element matches.
                break;
            }
        }
        return hexShortenedResponse;
    }

    /**
     * Uses the same array index as SAM_ETX, so a null interface throws NullPointerException here.
     */
    public static int getSAMInterfaceEndMarker(final SAMInterface samInterface) {
        String endMarkerHexCode = SAM_ETX[samInterface.getInterfaceNo()];
        // The ETX text is hex, so "03", "13" and "23" give 0x03, 0x13 and 0x23 for interfaces ONE,
        // TWO and THREE.
        return Integer.parseInt(endMarkerHexCode, 16);
    }

    /**
     * Each constant's interfaceNo is its index into SAM_STX and SAM_ETX, so the entries in both
     * arrays must stay in the order 0, 1, 2.
     */
    public enum SAMInterface {
        ONE(0), TWO(1), THREE(2);

        private int interfaceNo;

        SAMInterface(final int interfaceNo) {
            this.interfaceNo = interfaceNo;
        }

        public int getInterfaceNo() {
            return interfaceNo;
        }
    }

    /**
     * baudRate holds a 0 or 1 code, not the rate in bits per second; setDeviceBaudRate selects by
     * identity and does not read it.
     */
    public enum SerialBaudRate {
        BAUD_9600(0), BAUD_115200(1);

        private int baudRate;

        SerialBaudRate(final int baudRate) {
            this.baudRate = baudRate;
        }

        public int getBaudRate() {
            return baudRate;
        }
    }

    /**
     * Chooses between the normal and bold header constants in the display methods.
     */
    public enum FontEmphasis {
        NORMAL, BOLD
    }

    public enum CharacterSet {
        SETA, SETB, SETC
    }

    /**
     * LINE3 and LINE4 are accepted only by displayAsciiMessageSetC; the requires in sets A and B
     * reject them.
     */
    public enum LineNumber {
        LINE1, LINE2, LINE3, LINE4
    }

    /**
     * Result of extractCommandStatus; INDETERMINATE means the reply began with neither of the
     * interface's codes or the interface was null.
     */
    public enum CommandResponseStatus {
        SUCCESS, FAILURE, INDETERMINATE;

        public boolean isSuccessful() {
            return (SUCCESS == this);
        }

        public boolean isFailed() {
            return (FAILURE == this);
        }

        public boolean isIndeterminate() {
            return (INDETERMINATE == this);
        }
    }
}
