/*
 * Fetches one page of the users the current user follows and turns the JSON reply into Focus
 * objects. requestFocusList builds the query from the stored user key, the page size and an
 * optional cursor. It passes the query, with the token, to the inherited execute along with a
 * FocusListResponse, which it then returns. The handler's onResponse parses the reply into
 * focusList, which stays null if no reply was parsed or parsing failed.
 */
package com.zaltatro.community.user.attention;

import android.content.Context;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.db.entity.Focus;
import com.zaltatro.community.messagecenter.notify.BaseMessageApi;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusRequest extends BaseMessageApi {

    public FocusRequest(Context context) {
        super(context);
    }
    
    public FocusListResponse requestFocusList(long lastId, int pageSize) throws RequestException {
        Hashtable params = new Hashtable();
        params.put("user_key", getUserKey());
        params.put("limit", pageSize);
        // A negative lastId, such as the activity's -1, means the first page, and last_key is left
        // out.
        if (lastId >= 0) {
            params.put("last_key", lastId);
        }
        FocusListResponse handler = new FocusListResponse();
        execute(params, ApiRequestFactory.getMyFollowing(), getToken(), handler);
        return handler;
    }

    public class FocusListResponse extends BaseMessageApi.ResponseHandler {
        private List focusList = null;

        @Override
        public void onResponse(byte[] resp) {
            String respStr = new String(resp);
            try {
                JSONObject root = new JSONObject(respStr);
                // The reply must hold a result array; a missing array throws and lands in the
                // catch below.
                JSONArray array = root.getJSONArray("result");
                focusList = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject controller = array.getJSONObject(i);
                    Focus focus = new Focus();
                    // relation_key becomes the focus id, which the activity uses as the next
                    // page's cursor.
                    focus.setFocusId(controller.getLong("relation_key"));
                    focus.setFocusUserId(controller.getLong("following_user_key"));
                    focus.setUserHead(controller.getString("nickname"));
                    focus.setSign(controller.getString("logo_image_hash"));
                    // created_at is read with a zone-less pattern and stored as milliseconds.
                    focus.setCreateTime(TimeFormatUtils.parseDate(controller.getString("created_at"), "yyyy-MM-dd'T'HH:mm:ss")
                            .getTime());
                    // Each item is stamped with the requesting user's key, not with any key from
                    // the reply.
                    focus.setUserId(FocusRequest.this.getUserKey());
                    focusList.add(focus);
                }

            } catch (Exception e) {
                // A failure on any item discards the whole page rather than keeping the items
                // parsed before it.
                focusList = null;
                e.printStackTrace();
            }
        }

        public List getFocusList() {
            return focusList;
        }
    }
}
