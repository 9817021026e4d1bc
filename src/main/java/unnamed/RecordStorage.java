/*
 * Persists a five-entry ranking and a three-byte settings record in MIDP record stores. Scores and
 * names live in two parallel stores, "ru" and "nu", where record i+1 of each holds entry i. Scores
 * are 4-byte big-endian ints and names are writeUTF strings. Config is a single record in
 * "Config". Exceptions are swallowed, so loaders can return null or partly filled arrays instead
 * of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
  /**
   * players must have at least ranking.length entries. The first save adds records, and later
   * saves overwrite ids 1..n in place.
   */
  public static void saveRanking(int[] ranking, String[] players)
  {
    try
    {
      RecordStore scoresRS = RecordStore.openRecordStore("ru", true);
      RecordStore namesRS = RecordStore.openRecordStore("nu", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);
      // Only the scores store is checked, so the names store is assumed to have the same record
      // count.
      boolean firstTime = scoresRS.getNumRecords() == 0;

      for (int i = 0; i < ranking.length; i++) {
        // score stored as a big-endian 4-byte int
        byte[] score = new byte[4];
        // Example: 1000 is 0x000003E8, which gives the bytes 0, 0, 3 and -24 (0xE8).
        score[0] = ((byte)(ranking[i] >>> 24 & 0xFF));
        score[1] = ((byte)(ranking[i] >>> 16 & 0xFF));
        score[2] = ((byte)(ranking[i] >>> 8 & 0xFF));
        score[3] = ((byte)(ranking[i] >>> 0 & 0xFF));
        daos.writeUTF(players[i]);
        // Takes only this name's UTF bytes, then resets the buffer so the next name does not get
        // appended to it.
        byte[] name = baos.toByteArray();
        baos.reset();
        daos.flush();

        if (firstTime) {
          scoresRS.addRecord(score, 0, score.length);
          namesRS.addRecord(name, 0, name.length);
        } else {
          // Record ids start at 1, so entry i goes to id i+1.
          scoresRS.setRecord(i + 1, score, 0, score.length);
          namesRS.setRecord(i + 1, name, 0, name.length);
        }
      }

      scoresRS.closeRecordStore();
      namesRS.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns a five-element array whatever happens; a missing store or a failed read leaves the
   * remaining entries null. It reads exactly ids 1 to 5.
   */
  public static String[] loadNames() {
    String[] names = new String[5];
    try {
      RecordStore namesRS = RecordStore.openRecordStore("nu", false);
      for (int i = 1; i < 6; i++) {
        byte[] name = namesRS.getRecord(i);
        ByteArrayInputStream bais = new ByteArrayInputStream(name);
        DataInputStream dais = new DataInputStream(bais);
        names[(i - 1)] = dais.readUTF();
      }
    } catch (Exception e) {
    }
    return names;
  }

  /**
   * Returns null when the "ru" store does not exist. Otherwise it returns five ints, filling only
   * as many as there are records and leaving the rest 0.
   */
  public static int[] loadScores() {
    int[] scores = null;
    try {
      RecordStore scoresRS = RecordStore.openRecordStore("ru", false);
      scores = new int[5];
      for (int i = 1; i <= scoresRS.getNumRecords(); i++) {
        byte[] score = scoresRS.getRecord(i);
        // The masks undo byte sign extension; for example, score[3] = -24 becomes 232, so 0, 0, 3,
        // -24 rebuilds 1000.
        scores[(i - 1)] = score[0] << 24 & 0xFF000000 | score[1] << 16 & 0xFF0000 | score[2] << 8 & 0xFF00 | score[3] << 0 & 0xFF;
      }
      scoresRS.closeRecordStore();
    }
    catch (RecordStoreException e) {
    }
    return scores;
  }

  /**
   * Layout is byte 0 for music (1 or 0), byte 1 for effects and byte 2 for the language.
   */
  public static void saveConfig(boolean music, boolean sfx, int language) {
    try {
      RecordStore configRS = RecordStore.openRecordStore("Config", true);
      byte[] config = new byte[3];
      config[0] = ((byte)(music ? 1 : 0));
      config[1] = ((byte)(sfx ? 1 : 0));
      // The cast keeps only the low 8 bits of language.
      config[2] = ((byte)language);

      if (configRS.getNumRecords() == 0) {
        configRS.addRecord(config, 0, config.length);
      } else {
        configRS.setRecord(1, config, 0, config.length);
      }
      configRS.closeRecordStore();
    } catch (RecordStoreException e) {
    }
  }

  /**
   * The store is opened with create set to true, so on first run it is empty, getRecord(1) fails
   * and the result is null. Callers must handle null.
   */
  public static byte[] loadConfig() {
    byte[] config = null;
    try {
      RecordStore configRS = RecordStore.openRecordStore("Config", true);
      config = configRS.getRecord(1);
      configRS.closeRecordStore();
    } catch (RecordStoreException e) {
    }
    return config;
  }
}
