/*
 * Volley success listener that checks the same "code" envelope as JSONCallback. It always
 * dismisses the loading indicator, passes code "1" to the subclass's parseJson, shows a login
 * dialog for "201" or "202" when a Context was supplied, and toasts errormsg otherwise.
 * JsonRequest delivers through onDataResponse, which first stores the per-request target so
 * parseJson can read it.
 */
package com.dravitro.louxia.http;

import android.content.Context;

import com.android.volley.Response;
import com.dravitro.louxia.App;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json响应
 */
public abstract class JsonListener implements Response.Listener<JSONObject> {

    private Context context;

    /**
     * Set by onDataResponse before each delivery; it stays null when onResponse is called
     * directly.
     */
    protected Object target;

    public JsonListener(Context activity) {
        this.context = activity;
    }
    public JsonListener() {
    }
    @Override
    public void onResponse(JSONObject jsonObj) {
        LoadingUtil.dismiss();

        try {
            String result = jsonObj.getString("code");
            String errorMsg = CommonUtil.utfDecode(jsonObj.optString("errormsg"));

            if (result.equals("1")) {
                parseJson(jsonObj);
            }else if((result.equals("202") || result.equals("201")) && context != null){
                /**未登录**/
                CommonDialog.showLoginDialog(context,null);
            } else {
                ToastUtil.showToast(App.getContext(), errorMsg);
            }

        } catch (JSONException e) {
            // A missing "code" is only logged, so neither parseJson nor any toast runs.
            e.printStackTrace();
        }

    }

    public void onDataResponse(JSONObject response,Object target){
        this.target = target;
        onResponse(response);
    }

    public abstract void parseJson(JSONObject jsonObj);
}
