/*
 * Base listener that unpacks the server's JSON envelope for RequestManager calls. It first
 * re-enables a view disabled at construction and dismisses the loading indicator when a Context
 * was given, then branches on the "code" field. Only "1" reaches the subclass's onRequestSuccess;
 * "201" or "202" clears the saved login flag, "13" shows a dialog naming unavailable cart items of
 * shopId, and any other code toasts errormsg. onRequestFail runs for transport errors and
 * unparseable bodies, not for non-success codes.
 */
package com.dravitro.louxia.http;

import android.content.Context;
import android.view.View;

import com.dravitro.louxia.App;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.volley.RequestManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONCallback implements RequestManager.RequestListener {

	private View view;
	private String shopId;
	private Context context;

	public JSONCallback(Context activity) {
		this.context = activity;
	}
	public JSONCallback() {

	}
	public JSONCallback(View v) {
		// The view stays unclickable until onSuccess or onError runs, which blocks repeat taps
		// while the request is pending.
		view = v;
		view.setClickable(false);
	}
	public JSONCallback(Context activity, View v, String shopId) {
		context = activity;
		view = v;
		this.shopId = shopId;
		view.setClickable(false);
	}
	public JSONCallback(Context activity, String shopId) {
		context = activity;
		this.shopId = shopId;
	}

	@Override
	public void onSuccess(String jsonStr, String appTag, int actionId) {
		if(view != null)
			view.setClickable(true);

		if (context != null) {
			LoadingUtil.dismiss();
		}

		try {
			// A body that is not a JSON object, or that lacks "code", throws and is reported
			// through onRequestFail with appTag.
			JSONObject jsonObj = new JSONObject(jsonStr);
			String result = jsonObj.getString("code");
			// errormsg is read before branching; a missing key yields an empty string, which is
			// passed to utfDecode.
			String errorMsg = CommonUtil.utfDecode(jsonObj.optString("errormsg"));

			if (result.equals("1")) {
				// A JSONException thrown by the subclass is caught below and also routed to
				// onRequestFail.
				onRequestSuccess(jsonObj);
			}else if(result.equals("202") || result.equals("201")){
				/**未登录**/
				GlobalData.saveLoginFlag(false);
			}else if(result.equals("13") ){/**库存不足**/
				String lackmodelid = jsonObj.optString("lackmodelid");
				if(lackmodelid != null && !lackmodelid.equals("")){
					/**获取商店的购物车数据**/
					Map<String,Goods> cartGoods = GlobalCart.getShopCart(shopId);
					// lackmodelid is pipe-separated: "a|b|c" gives three ids, and ids that are not
					// in the cart are skipped.
					String[] lackmodelids = lackmodelid.split("\\|");
					StringBuilder sb = new StringBuilder();
					for(int i=0;i<lackmodelids.length;i++){
						if(cartGoods.get(lackmodelids[i])!=null){
							// Each Goods found is appended through its toString plus a space; the
							// last space is trimmed below.
							sb.append(cartGoods.get(lackmodelids[i]) + " ");
						}
					}
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length()-1);
					}
					CommonDialog.showRadioCommonDialog(context, "下单提示", "抱歉，您购买的“" + sb.toString() + "“商品因为热卖，已经销售一空");
				}
			} else {
				ToastUtil.showToast(App.getContext(), errorMsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			onRequestFail(e.getMessage(), appTag);
		}

	}

	@Override
	public void onError(String errorMsg, String appTag, int actionId) {
		if(view != null)
			view.setClickable(true);

		if (context != null) {
			LoadingUtil.dismiss();
		}
		// This toast is shown for every transport failure, before the subclass hook runs and
		// whether or not a Context was given.
		ToastUtil.showToast(App.getContext(), "网络请求失败");
		onRequestFail(errorMsg, appTag);
	}

	public abstract void onRequestSuccess(JSONObject jsonObj) throws JSONException;

	public abstract void onRequestFail(String errorMsg, String appTag);

}
