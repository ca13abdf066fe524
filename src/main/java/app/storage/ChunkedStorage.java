package app.storage;

import android.content.Context;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

// Values are stored in chunks of 240 characters under key + index; the chunk count is kept under key_numberOfChunks.
public class ChunkedStorage {

    /**
     * For key "b" the count is stored under "b_numberOfChunks" and the chunks under "b0", "b1",
     * and so on.
     */
    private static String chunkCountKey(String key){
        return key + "_numberOfChunks";
    }

    public static void removeChunks(Context context, String key){
        int numberOfChunks = SecurePreferences.getIntValue(context,chunkCountKey(key),0);
        // A missing count reads as 0, so an unknown key removes nothing.
        if(numberOfChunks==0)
            return;
        for(int i=0;i<numberOfChunks;i++) {
            SecurePreferences.removeValue(context,key+i);
        }
        // The count is removed last, after every chunk it indexes.
        SecurePreferences.removeValue(context,chunkCountKey(key));
    }

    public static String[] splitChunks(String message,int chunkSize){
        char[] value = message.toCharArray();
        final int length = value.length;
        // Ceiling division: with length 500 and chunkSize 240, n = 739 / 240 = 3, giving chunks of
        // 240, 240 and 20 characters.
        final int n = (length + chunkSize - 1) / chunkSize;
        final String[] result = new String[n];
        int idx = 0;
        for (int i = 0; i < length; i +=chunkSize) {
            // The last chunk takes only the characters that are left.
            result[idx++] = new String(value, i, Math.min(chunkSize, length - i));
        }
        return result;
    }


    public static void saveChunked(Context context, String key,String message){
        // An empty message yields no chunks, so a count of 0 is stored and loadChunked later
        // returns null.
        String[] chunks = splitChunks(message,240);
        // Chunks past the new count from a longer earlier value stay stored, but loadChunked reads
        // only up to the count.
        SecurePreferences.setValue(context,chunkCountKey(key),chunks.length);
        for(int i=0;i<chunks.length;i++) {
            SecurePreferences.setValue(context, key + i, chunks[i]);
        }
    }


    public static String loadChunked(Context context, String key){
        int numberOfChunks = SecurePreferences.getIntValue(context,chunkCountKey(key),0);
        // A missing or zero count means nothing was saved, shown as null rather than "".
        if(numberOfChunks==0)
            return null;
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<numberOfChunks;i++){
            // A missing chunk reads as "" and is skipped, not reported.
            String chunk = SecurePreferences.getStringValue(context,key+i,"");
            sb.append(chunk);
        }
        return sb.toString();
    }
}
