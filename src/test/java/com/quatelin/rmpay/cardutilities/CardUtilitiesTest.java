/*
 * Plain JUnit checks of the card utilities, run without Robolectric: AES and triple-DES round
 * trips, Luhn check digits and card number sequences. Each cipher test encrypts with a secret and
 * copies the generated key and IV into a second instance, which decrypts the text. A third
 * instance then changes only one of the two, to show that decrypting no longer gives the card
 * number back.
 */
package com.quatelin.rmpay.cardutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardUtilitiesTest {

    private static final String CARD_ID = "1000042000000017";

    @Test
    public void aesDecryptsWhatItEncryptedAndNotWithAnotherKey() throws Exception {
        AESEncryption aes = new AESEncryption();
        aes.setSecret("agency secret");
        String cipherText = aes.encrypt(CARD_ID);
        assertNotEquals(CARD_ID, cipherText);

        AESEncryption reader = new AESEncryption();
        reader.setGeneratedSecretKey(aes.getGeneratedSecretKey());
        reader.setGeneratedIV(aes.getGeneratedIV());
        assertEquals(CARD_ID, reader.decrypt(cipherText));

        // Encrypting with another secret gives this instance its own key; copying only the IV
        // leaves the key as the one difference.
        AESEncryption other = new AESEncryption();
        other.setSecret("another secret");
        other.encrypt("x");
        other.setGeneratedIV(aes.getGeneratedIV());
        assertWrongKeyFails(() -> other.decrypt(cipherText));
    }

    @Test
    public void tripleDesDecryptsWhatItEncryptedAndNotWithAnotherIv() throws Exception {
        TripleDESEncryption des = new TripleDESEncryption();
        des.setSecret("agency secret");
        String cipherText = des.encrypt(CARD_ID);

        TripleDESEncryption reader = new TripleDESEncryption();
        reader.setGeneratedSecretKey(des.getGeneratedSecretKey());
        reader.setGeneratedIV(des.getGeneratedIV());
        assertEquals(CARD_ID, reader.decrypt(cipherText));

        // Here the key is copied and the IV comes from this instance's own encryption, so only the
        // IV differs.
        TripleDESEncryption otherIv = new TripleDESEncryption();
        otherIv.setSecret("agency secret");
        otherIv.encrypt("x");
        otherIv.setGeneratedSecretKey(des.getGeneratedSecretKey());
        assertWrongKeyFails(() -> otherIv.decrypt(cipherText));
    }

    @Test(expected = CardUtilitiesException.class)
    public void aesRefusesAKeyThatIsNotBase64() throws Exception {
        new AESEncryption().setGeneratedSecretKey("not base64 !");
    }

    @Test
    public void checkSumAcceptsTheLuhnDigitOnly() throws Exception {
        // Luhn on 4111111111111111: from the right, the eight undoubled 1s give 8, the seven
        // doubled 1s give 14 and the doubled 4 gives 8, for a total of 30, a multiple of 10.
        // Ending in 2 gives 31 instead, so the check digit for the 15-digit prefix is 1.
        assertTrue(CardCheckSum.isCardNumberCheckSumValid("4111111111111111"));
        assertFalse(CardCheckSum.isCardNumberCheckSumValid("4111111111111112"));
        assertEquals(1, CardCheckSum.calculateCheckDigit("411111111111111"));
    }

    @Test(expected = CardUtilitiesException.class)
    public void checkSumRefusesANumberOfTheWrongLength() throws Exception {
        // The check refuses an eight-digit number with an exception rather than returning false.
        CardCheckSum.isCardNumberCheckSumValid("41111111");
    }

    @Test
    public void generatedSequenceHoldsCountryAgencyAndValidCheckDigits() throws Exception {
        // Sequence numbers 41 to 43 inclusive give three cards. Each starts with 100, then 0042,
        // then its number padded to eight digits, and ends with its Luhn digit.
        String[] cards = CardSequenceGeneration.generateCardSequence(41, 43, 100, 42);
        assertEquals(3, cards.length);
        for (int i = 0; i < cards.length; i++) {
            assertEquals("1000042000000" + (41 + i), cards[i].substring(0, 15));
            assertTrue(cards[i], CardCheckSum.isCardNumberCheckSumValid(cards[i]));
        }
    }

    @Test(expected = CardUtilitiesException.class)
    public void sequenceRefusesAStartAfterItsEnd() throws Exception {
        // A start greater than the end throws.
        CardSequenceGeneration.generateCardSequence(5, 4, 100, 42);
    }

    /**
     * Lets the lambdas throw the checked CardUtilitiesException.
     */
    private interface Decryption {
        String decrypt() throws CardUtilitiesException;
    }

    /** A wrong key or IV either fails to decrypt or gives back other text. */
    private static void assertWrongKeyFails(Decryption decryption) {
        // Either outcome passes; only getting CARD_ID back fails the test.
        try {
            assertNotEquals(CARD_ID, decryption.decrypt());
        } catch (CardUtilitiesException expected) {
        }
    }
}
