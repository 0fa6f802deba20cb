/*
 * Parses a received JSON message carrying a user count under num_user on top of the base fields; a
 * missing key leaves the count at 0.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

public class NumBlock extends BaseBlock {


    int mNumUser;
    private final String KEY_NUM_USER = "num_user";

    public NumBlock(String json) {
        super(json);
        try {
            JSONObject obj = new JSONObject(json);

            if (obj.has(KEY_NUM_USER)) {
                setNumUser(obj.getInt(KEY_NUM_USER));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNumUser() {
        return mNumUser;
    }

    public void setNumUser(int num_user) {
        mNumUser = num_user;
    }
}
