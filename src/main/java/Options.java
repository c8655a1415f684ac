/*
 * Keeps the sound option, passes it to the music player and stores it as one byte in the "options"
 * record store, from which GameScreen.init reads it back through setValue.
 */
import javax.microedition.rms.RecordStore;

/**
 * The sound option (0 music off, 1 on), saved to RMS and read back by GameScreen.init.
 */
public final class Options extends GameScreen
{
    public static int value = 0;

    public static void setValue(int v)
    {
        value = v;
        midiPlayer.setMusicEnabled(v);
    }

    public static void apply(int track, int position)
    {
        midiPlayer.play(track, position);
    }

    public static void save()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("options", true);
            byte[] record = {(byte) value};
            // A new store gives its first added record id 1; later saves overwrite that record.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(record, 0, 1);
            }
            else
            {
                store.setRecord(1, record, 0, 1);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
