/*
 * Shows a list of exam categories fetched from the server and opens the chosen one as a web page
 * in NewWebViewActivity. requestData posts the API key and reads the "data" array of the JSON
 * reply into the shared list field. When exactly two entries come back, it appends a third, local
 * entry for the Mandarin proficiency mock test. A click at position 2 goes through a microphone
 * permission check to that test's page, and any other position builds a category URL from the
 * entry's id and title. The list field is only filled by a reply, so clicks depend on a finished
 * request.
 */
package com.melvavio.htreader.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.adapter.ExameAdapter;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ExameFragment extends MyFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View footer;
    /**
     * Raw list from Gson in which each element is a LinkedTreeMap for one JSON object, with
     * numbers as Double. Each reply writes it, and gotoDetail and voiceExam read it.
     */
    private ArrayList list;
    private String mParam1;
    private String mParam2;
    private PullToRefreshListView mListView;
    private TextView mTitle;
    private ListView listView;

    /**
     * Creates the fragment with an empty argument bundle, so onCreate leaves both params null.
     */
    public static ExameFragment newInstance() {

        Bundle bundle = new Bundle();
        ExameFragment fragment = new ExameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ExameFragment newInstance(String param1, String param2) {
        ExameFragment fragment = new ExameFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARAM1, param1);
        bundle.putString(ARG_PARAM2, param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        footer = view.findViewById(R.id.exam_footer);
        listView = (ListView) view.findViewById(R.id.exam_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoDetail(position);
            }
        });
        // Loads the list as soon as the views exist. onResume also calls requestData, so each
        // return to this screen fetches and rebinds it again.
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    public void gotoDetail(int position) {
        // An empty list means there is no reply data yet, so the click is ignored.
        if (list.size() == 0) return;
        if (position == 2) { //在list的index为2的地方添加了普通话水平测试模考
            // Only the microphone permission is checked here. If it is already granted the test
            // opens directly; otherwise the rationale dialog is shown first.
            if (XXPermissions.isGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
                voiceExam();
            } else {
                askPerimission();
            }
            return;
        }
        LinkedTreeMap map = (LinkedTreeMap) list.get(position);
        // Gson parses JSON numbers into Double, so the id is cast to Double and truncated; for
        // example an id of 5.0 becomes tId=5. The local template entry stores an Integer id, but
        // it sits at position 2, which returns above before this cast.
        Double tId = (Double) map.get("id");
        String title = (String) map.get("title");
        int i = tId.intValue();
        // The row position is passed as index. For example, the first row yields
        // "...category/?tId=5&apiKey=...&userId=...&index=0", followed by "&title=" and the
        // entry's title.
        String h5_url = Const.web_h5_url + "category/?tId=" + i + "&apiKey=" + MyApp.API_KEY + "&userId=" + MyApp.USER_ID + "&index=" + position ;
        String s = h5_url+"&title="+title;
        Intent intent = new Intent(getContext(), NewWebViewActivity.class);
        Bundle data = new Bundle();
        data.putString("url", s);
        // The title extra is left empty; the entry's title travels only inside the URL.
        data.putString("title", "");
        intent.putExtras(data);
        startActivity(intent);
    }

    void askPerimission() {
        // Confirming the rationale dialog makes the runtime RECORD_AUDIO request. Granting it
        // opens the test right away, while denial falls back to the callback's default onDenied.
        DialogUtil.confirmPerimssion(getContext(), "本功能需要获取您的麦克风权限，用于录制音频", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XXPermissions.with(getContext())
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                voiceExam();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                            }
                        });
            }
        });
    }

    private void voiceExam() {
        // Reads the title from index 2, so the list needs at least three entries, as it has after
        // the template is appended to a two-entry reply.
        LinkedTreeMap map = (LinkedTreeMap) list.get(2);
        String title = (String) map.get("title");
        // Unlike category pages, this URL carries no id or index, only the key, the user id and
        // the title.
        String url = Const.web_h5_url+ "putonghua/?apiKey=" + MyApp.API_KEY + "&userId=" + MyApp.USER_ID;
        String s = url+"&title="+title;
        Intent intent = new Intent(getContext(), NewWebViewActivity.class);
        Bundle data = new Bundle();
        data.putString("url", s);
        data.putString("title", "");
        intent.putExtras(data);
        startActivity(intent);
    }

    public void requestData() {
        String url = Const.mUrl + "/api/htzgks/get/qualification/listV3";
        OkHttpUtils.post().url(url).addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgress();
                // The reply is parsed into a plain HashMap, so the nested "data" array becomes an
                // ArrayList of LinkedTreeMap. A reply without "data" leaves list null.
                HashMap map = GsonUtils.from(response, HashMap.class);
                list = (ArrayList) map.get("data");
                // Only a two-entry reply gets the template. With any other size the list is used
                // as received, and position 2 still routes to the Mandarin test.
                if (list.size() == 2) {//在list的index为2的地方添加了普通话水平测试模考
                    LinkedTreeMap templateMap = new LinkedTreeMap();
                    templateMap.put("title", "普通话水平测试模考");
                    templateMap.put("id", 13);
                    templateMap.put("status", 1);
                    templateMap.put("parentId", 0);
                    templateMap.put("listOrder", null);
                    list.add(templateMap);
                }
                // A new adapter is built for every reply and replaces the previous one rather than
                // updating it.
                ExameAdapter adapter = new ExameAdapter(getContext(), list);
                listView.setAdapter(adapter);

            }
        });
    }
}
