/*
 * Shows a shop's goods types as a selectable list and loads the goods ids of the chosen type into
 * a goods-list fragment placed in R.id.goods_list_layout. When HomeFragment supplies no type list,
 * a first request fetches type ids, resolves them to names through DBHelper, and only then
 * requests goods for the selected row; otherwise the goods request goes out at once. Rows and
 * responses share selectedPosition: clicks change it, the adapter highlights it, and
 * goodsByTypeidListener files each answer under it in goodsMap before fragmentCommit shows it.
 */
package com.dravitro.louxia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.GoodsListActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.GoodsMap;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.db.DBHelper;
import com.dravitro.louxia.db.GoodsType;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTypeListFragment extends Fragment {

    private QuickAdapter<GoodsType> adapter;
    /**
     * Caches goods ids per type id for the life of the fragment; onDestroy empties it.
     */
    private GoodsMap goodsMap = new GoodsMap();
    /**
     * Rows of the list, taken from HomeFragment or from the database lookup in typeidListener;
     * null until one of them supplies it.
     */
    private List<GoodsType> typeIds;
    private ListView typeListView;
    /**
     * Index of the highlighted row, read by convert, the click listener and both response
     * listeners.
     */
    public int selectedPosition = 0;
    /**
     * Base search URL for this shop; every goods request appends a typeid parameter to it.
     */
    private String url = "";
    private String searchKeyword = "";
    private String shopId;
    private String selectedTypeId;
    /**
     * Stays null until the first non-empty goods answer reaches fragmentCommit, which creates it
     * once.
     */
    private Fragment goodsListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_type_list, container, false);
        // The shop is read statically from GoodsListActivity, so it must already be set when this
        // fragment inflates.
        shopId = GoodsListActivity.shop.getShopId();
        // Must be a valid index into typeIds, because typeIds.get(selectedPosition) throws otherwise.
        selectedPosition = getActivity().getIntent().getIntExtra("typeSelect", 0);
        typeIds = HomeFragment.getTypeList(shopId);

        url = RequestUrl.SERVERURL + "searchshopgoods?shopid=" + shopId + GlobalData.getUrlCommonField(getActivity());
        // The loading indicator stays up until a listener or errorListener dismisses it.
        LoadingUtil.show(this.getActivity());
        typeListView = (ListView) v.findViewById(R.id.fragment_goods_type_list_layout);
        adapter = new QuickAdapter<GoodsType>(getActivity(),
                R.layout.include_goods_type_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, GoodsType item) {
                // Colors depend only on the row position, so each notifyDataSetChanged repaints
                // both the old and the new selected row.
                if (helper.getPosition() == selectedPosition) {
                    helper.setBackgroundColor(R.id.goods_type_name, Color.parseColor("#FFFFFF"));
                    helper.setTextColor(R.id.goods_type_name, Color.parseColor("#FFA136"));
                    helper.setBackgroundColor(R.id.goods_type_select_left, Color.parseColor("#FFB43F"));
                } else {
                    helper.setBackgroundColor(R.id.goods_type_name, Color.parseColor("#FAFAFA"));
                    helper.setTextColor(R.id.goods_type_name, Color.parseColor("#2D2D2D"));
                    helper.setBackgroundColor(R.id.goods_type_select_left, Color.parseColor("#FAFAFA"));
                }
                helper.setText(R.id.goods_type_name, item.getTypeName());
            }
        };
        typeListView.setAdapter(adapter);
        // With no type list yet, the goods request must wait for typeidListener to build one;
        // otherwise it is sent now.
        if (typeIds == null) {
            VolleyHelper.jsonRequest(this.getActivity(), url, typeidListener, errorListener);
        } else {
            VolleyHelper.jsonRequest(this.getActivity(), url + "&typeid=" + typeIds.get(selectedPosition).getTypeId(), goodsByTypeidListener, errorListener);
            adapter.addAll(typeIds);
        }
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the row that is already selected does nothing, so no duplicate request
                // is sent.
                if(position != selectedPosition) {
                    String typeId = ((GoodsType) parent.getItemAtPosition(position)).getTypeId();
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    String urlByTypeId = url + "&typeid=" + typeId;
                    if (!searchKeyword.equals("")) {
                        try {
                            urlByTypeId += "&keyword=" + URLEncoder.encode(searchKeyword, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    LoadingUtil.show(getActivity());
                    // The answer is filed under the selected row, so one still due for another row
                    // is dropped.
                    VolleyHelper.getQueue(getActivity()).cancelAll(getActivity());
                    VolleyHelper.jsonRequest(getActivity(), urlByTypeId, goodsByTypeidListener, errorListener);
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Response.Listener<JSONObject> typeidListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LoadingUtil.dismiss();
            try {
                JSONArray typeidArray = response.getJSONArray("typeidList");
                if (typeidArray.length() == 0) {
                    // An empty list returns with the loading already dismissed and the type list
                    // left empty.
                    return;
                }
                List<String> sqlParams = new ArrayList<String>();

                // keep the part before the last "-" as the type id to look up
                for (int i = 0; i < typeidArray.length(); i++) {
                    String typeid = (String) typeidArray.get(i);
                    // Each entry must contain a dash: otherwise lastIndexOf gives -1 and substring
                    // throws StringIndexOutOfBoundsException, which the JSONException catch does
                    // not handle. For example "12-3" becomes "12".
                    sqlParams.add(typeid.substring(0, typeid.lastIndexOf("-")));
                }

                typeIds = DBHelper.findNameById(sqlParams);
                // The index taken from the intent must also fit this newly built list, because the
                // same selectedPosition is used for the first goods request.
                if (typeIds.size() > 0) {
                    adapter.addAll(typeIds);
                    VolleyHelper.jsonRequest(GoodsTypeListFragment.this.getActivity(), url + "&typeid=" + typeIds.get(selectedPosition).getTypeId(), goodsByTypeidListener, errorListener);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private JsonListener goodsByTypeidListener = new JsonListener(this.getActivity()) {

        @Override
        public void parseJson(JSONObject response) {


            try {
                JSONArray goodsArray = response.getJSONArray("goodsList");
                // An empty "goodsList" returns before fragmentCommit, after emptying the goods pane.
                if (goodsArray.length() == 0) {
                    if (goodsListFragment != null) {
                        ((GoodsListFragment) goodsListFragment).refreshData(new ArrayList<String>());
                    }
                    return;
                }
                // The answer is assumed to belong to whichever row is selected when it arrives.
                selectedTypeId = typeIds.get(selectedPosition).getTypeId();
                // Ids are stored only when the type has none yet, so a later answer for an already
                // cached type keeps the first ids and only triggers fragmentCommit.
                if(goodsMap.getGoodsId(selectedTypeId) == null || goodsMap.getGoodsId(selectedTypeId).size() <= 0) {
                    for (int i = 0; i < goodsArray.length(); i++) {
                        JSONObject jsonGoods = goodsArray.getJSONObject(i);
                        goodsMap.add(selectedTypeId, jsonGoods.getString("goodsid"));
                    }
                }
                fragmentCommit(selectedTypeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The first call creates the goods fragment with the ids as arguments. Later calls reuse it
     * through refreshData instead of replacing it.
     */
    public void fragmentCommit(String typeid) {
        if(goodsListFragment == null) {
            goodsListFragment = new GoodsListFragment();
            Bundle mBundle = new Bundle();
            mBundle.putStringArrayList("goodsList", goodsMap.getGoodsId(typeid));
            goodsListFragment.setArguments(mBundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.goods_list_layout, goodsListFragment);
            // commitAllowingStateLoss lets a response that arrives after the activity saved its
            // state still commit instead of throwing IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GoodsListFragment) this.goodsListFragment).refreshData(goodsMap.getGoodsId(typeid));
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only dismisses loading and shows a toast; nothing is retried, and the selection
            // stays as it was.
            LoadingUtil.dismiss();
            ToastUtil.showToast(GoodsTypeListFragment.this.getActivity(), "网络请求错误");
        }
    };

    @Override
    public void onDestroy() {
        // Clears cached ids and rows, then cancels requests tagged with the activity so no
        // listener runs after the fragment is destroyed.
        goodsMap.clear();
        adapter.clearAll();
        VolleyHelper.getQueue(this.getActivity()).cancelAll(this.getActivity());
        super.onDestroy();
    }

}
