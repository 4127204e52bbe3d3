package rugby.flyer.cocole.lief.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unread state of the user centre's tabs (/kkmenuRe): "0" read, anything else unread.
 */
public class MenuButtonReadSatuWrapper {

    @SerializedName("list")
    private List<ReadSatu> list;

    /** Page id as a string to its read state. */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (list != null) {
            for (ReadSatu item : list) map.put(String.valueOf(item.id), item.status);
        }
        return map;
    }

    public static class ReadSatu {
        @SerializedName("id")
        private int id;
        @SerializedName("status")
        private String status;
    }
}
