package reader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatelin.rmpay.cardutilities.AESEncryption;
import com.quatelin.rmpay.cardutilities.CardUtilitiesException;
import com.quatelin.rmpay.hexutilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ACR122L card reader, a device reached over TCP on the hotspot. It answers the
 * reader's framed commands (STX, or 32 for a baud rate change, a 10-byte header whose second byte
 * is the APDU length, the APDU, an XOR checksum, ETX) with the success acknowledgement and a
 * response frame, as the device does:
 * LED, LCD, buzzer, baud rate and polling timeout are accepted (the LCD's last text is kept),
 * polling finds the card when one lies on it, key A authentication opens a sector only with the
 * card's key and UID, and a block read returns the block of an opened sector. It holds no card or
 * one card, written as the issuing office writes it: blocks 4 to 6 carry the Base64 text of the
 * card number encrypted with the card record's secret and IV, block 7 the sector trailer.
 * Run: CardReaderServer PORT [DATA_FILE [CARD_ID]].
 */
public class CardReaderServer {

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte BAUD_STX = 0x32;
    private static final byte[] ACK = {0x02, 0x00, 0x00, 0x03};
    private static final byte[] OK = {(byte) 0x90, 0x00};

    private final ServerSocket server;
    private volatile Card card;
    private volatile String display = "";

    public CardReaderServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(this::accept, "card reader");
        accepter.setDaemon(true);
        accepter.start();
    }

    public static void main(String[] args) throws IOException {
        CardReaderServer reader = new CardReaderServer(Integer.parseInt(args[0]));
        File data = new File(args.length > 1 ? args[1] : "stubs/platform/platform-data.json");
        reader.setCard(Card.issue(data, args.length > 2 ? args[2] : null));
        System.out.println("Card reader stand-in listening on port " + reader.getPort() + " with card " + Utilities.toHexString(reader.card.uid));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Lays a card on the reader, or takes it away with null. */
    public void setCard(Card card) {
        this.card = card;
    }

    /** The text the reader's LCD shows. */
    public String getDisplay() {
        return display;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "card reader session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Map<Integer, Boolean> openSectors = new HashMap<>();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte start = in.readByte();
                if (start != STX && start != BAUD_STX) {
                    continue;
                }
                byte[] header = new byte[10];
                in.readFully(header);
                byte[] apdu = new byte[header[1] & 0xFF];
                in.readFully(apdu);
                in.readByte();
                in.readByte();
                out.write(respond(apdu, openSectors));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private byte[] respond(byte[] apdu, Map<Integer, Boolean> openSectors) {
        int instruction = apdu[2] & 0xFF;
        byte[] data = OK;
        if (instruction == 0x68) {
            display = new String(apdu, 5, apdu.length - 5, StandardCharsets.US_ASCII).trim();
        } else if (instruction == 0x00 && (apdu[5] & 0xFF) == 0xD4) {
            data = pn532(Arrays.copyOfRange(apdu, 5, apdu.length), openSectors);
        }
        return frame(data);
    }

    /** The reader chip's answer to a direct command (D4 ...). */
    private byte[] pn532(byte[] command, Map<Integer, Boolean> openSectors) {
        Card present = card;
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0xD5);
        answer.write((command[1] & 0xFF) + 1);
        if (command[1] == 0x4A) {
            if (present == null) {
                answer.write(0x00);
            } else {
                answer.write(new byte[]{0x01, 0x01, 0x00, 0x04, 0x08, (byte) present.uid.length}, 0, 6);
                answer.write(present.uid, 0, present.uid.length);
            }
        } else if (command[1] == 0x40 && present != null) {
            int block = command[4] & 0xFF;
            if ((command[3] & 0xFF) == 0x60) {
                boolean opened = Arrays.equals(Arrays.copyOfRange(command, 5, 11), present.keyA)
                        && Arrays.equals(Arrays.copyOfRange(command, 11, command.length), present.uid);
                openSectors.put(block / 4, opened);
                answer.write(opened ? 0x00 : 0x14);
            } else if ((command[3] & 0xFF) == 0x30 && Boolean.TRUE.equals(openSectors.get(block / 4))) {
                answer.write(0x00);
                answer.write(present.blocks[block], 0, 16);
            } else {
                answer.write(0x14);
            }
        } else if (command[1] == 0x40) {
            answer.write(0x01);
        }
        answer.write(OK, 0, 2);
        return answer.toByteArray();
    }

    /** The acknowledgement, then STX, the 10-byte header, the data, the XOR checksum and ETX. */
    private static byte[] frame(byte[] data) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0x80);
        body.write(new byte[]{(byte) data.length, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 9);
        body.write(data, 0, data.length);
        byte checksum = Utilities.exclusiveOR(body.toByteArray());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(ACK, 0, ACK.length);
        frame.write(STX);
        frame.write(body.toByteArray(), 0, body.size());
        frame.write(checksum);
        frame.write(ETX);
        return frame.toByteArray();
    }

    /** A MIFARE Classic 1K card: its UID, the key A of sector 1 and its 64 blocks. */
    public static class Card {
        final byte[] uid;
        final byte[] keyA;
        final byte[][] blocks = new byte[64][16];

        /**
         * Writes the card as the issuing office does: the card number, encrypted with the record's
         * secret and IV, as Base64 text over blocks 4 to 6, and the sector trailer in block 7.
         */
        public Card(byte[] uid, String keyA, String keyB, String cardNumber, String secret, String iv)
                throws CardUtilitiesException {
            this.uid = uid;
            this.keyA = Utilities.convertDisplayInHexToBytes(keyA);
            AESEncryption encryption = new AESEncryption();
            encryption.setGeneratedSecretKey(secret);
            encryption.setGeneratedIV(iv);
            byte[] text = encryption.encryptWithExistingKeys(cardNumber).getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < text.length && i < 48; i++) {
                blocks[4 + i / 16][i % 16] = text[i];
            }
            System.arraycopy(this.keyA, 0, blocks[7], 0, 6);
            System.arraycopy(new byte[]{(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, blocks[7], 6, 4);
            System.arraycopy(Utilities.convertDisplayInHexToBytes(keyB), 0, blocks[7], 10, 6);
        }

        /**
         * Issues the card of the data file's smart card record with this card id (the first record
         * when null).
         */
        public static Card issue(File dataFile, String cardId) throws IOException {
            try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("smartcards")) {
                    JsonObject record = element.getAsJsonObject();
                    if (cardId == null || cardId.equals(record.get("cardid").getAsString())) {
                        return new Card(new byte[]{0x12, 0x34, 0x56, 0x78}, record.get("key_a").getAsString(),
                                record.get("key_b").getAsString(), record.get("cardid").getAsString(),
                                record.get("secret").getAsString(), record.get("iv").getAsString());
                    }
                }
            } catch (CardUtilitiesException e) {
                throw new IOException("Cannot write the card", e);
            }
            throw new IOException("No smart card record " + cardId);
        }
    }
}
