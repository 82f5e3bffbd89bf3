/*
 * Lists the students of one exam or homework for a teacher, and lets the teacher open each
 * student's paper, send a homework back with a new deadline, or end the homework. The "type"
 * intent extra picks both the id extra read in onCreate and the endpoint getData posts to. getData
 * refills the shared mList in place and notifies the adapter, so adapter and activity work on the
 * same list. The list reloads on pull-down, on a ReadTestpaperEvent, and after a successful
 * send-back. While ClassMainActivity.classStatu is 1, the header button is disabled and row taps
 * and the end action only show a toast.
 */
package com.melvavio.htreader.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.event.ReadTestpaperEvent;
import com.melvavio.htreader.homeworkAndExam.ReaderTestpaperActivity;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.TimeDialog;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReadStuListActivity extends MyActivity {
	private PullToRefreshListView mListView;
	private ReadStuAdapter adapter;
	/**
	 * Owned by this activity and handed to the adapter once; getData clears and refills it rather
	 * than replacing it, so the adapter keeps a valid reference.
	 */
	private List<ReadStuData.DataBean> mList;

	private String type; //exam考试 homeWork老师作业
	private String status;
	private String homeWorkId;
	private String examId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_students_list);

		// Paired with the unregister in onDestroy; it lets onEvent reload the list whenever a
		// ReadTestpaperEvent is posted.
		EventBus.getDefault().register(this);
		back();
		title("学员列表");
		type = getIntent().getStringExtra("type");
		status = getIntent().getStringExtra("status");
		// The status and type extras are dereferenced without a null check, so callers must pass
		// both; only status "1" gets the end-homework button.
		if (status.equals("1")) {
			right("结束作业");
		}
		if (ClassMainActivity.classStatu==1) {
            rightDisable();
        }

		mListView = (PullToRefreshListView) findViewById(R.id.list);
		// Only pulling down from the top is enabled, and each pull reloads the whole list through
		// getData.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});

		type = getIntent().getStringExtra("type");
		// Only the id that matches the type is read and the other stays null; getData sends the
		// one the same type selects.
		if (type.equals("exam")) {
			examId = getIntent().getStringExtra("examId");
		}
		if (type.equals("homeWork")) {
			homeWorkId = getIntent().getStringExtra("homeWorkId");
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (ClickUtil.isFastClick2()) {
					return;
				}
				if (ClassMainActivity.classStatu==1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
				// Row positions run one ahead of mList here: position 1 maps to mList index 0,
				// which leaves room for the leading row of the pull-to-refresh list.
				ReadStuData.DataBean item = mList.get(i-1);

				// Status 0 opens the native paper screen. Any other status opens the web preview,
				// and status 1 also adds the extras for the marking-detail view.
				if(item.getStatus()==0){
					Intent intent = new Intent(context, ReaderTestpaperActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("studentId", String.valueOf(item.getUserId()));
					intent.putExtra("pkId", homeWorkId);
					startActivity(intent);
				}else{
					String uri = Const.mUrl + "/h5/preview_marking_finish_classwork";
					// For example, homeWorkId "12" and userId 34 give
					// ".../h5/preview_marking_finish_classwork?classworkId=12&userId=34&flag=1".
					String url = uri + "?classworkId=" + homeWorkId + "&userId=" + item.getUserId()+"&flag=1";
					Intent intent = new Intent();
					intent.setClass(context, NewWebViewActivity.class);//初始化Intent对象
					if(item.getStatus()==1) {//批阅详情
						intent.putExtra("type", "read_detail");
						intent.putExtra("homeworkId", homeWorkId);
						intent.putExtra("nickName", item.getNickname());
						intent.putExtra("userId", item.getUserId());
						intent.putExtra("pkId", item.getPkid());
					}
					intent.putExtra("url", url);
					intent.putExtra("title","批阅详情");
					startActivity(intent);
				}

			}
		});
		mList = new ArrayList<ReadStuData.DataBean>();
		adapter = new ReadStuAdapter(this,mList);
		// The adapter is given this activity through setOcl; onClick expects each tv_statu view to
		// carry its row position as an Integer tag.
		adapter.setOcl(this);
		mListView.setAdapter(adapter);

		getData();

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.right:
				if (ClassMainActivity.classStatu==1) {
					MyToast.showShort(getString(R.string.class_statu_error_teacher));
					return;
				}
				closeHomework(0);
				break;
			case R.id.tv_statu:
				int position = (int) view.getTag();
				ReadStuData.DataBean item = adapter.getItem(position);
				// Three steps run in order: confirm the student, pick a date and time in
				// TimeDialog, then confirm that time. Only the last confirm calls reback.
				DialogUtil.confirm(context,String.format("请先选择%s的作业提交截止时间",item.getNickname()), (dialogInterface, i) -> new TimeDialog(context, timestr -> {
					DialogUtil.confirm(context," 您选择提交的截止时间为:"+timestr, (dialogInterface1, i1) -> {
							reback(item.getPkid(),item.getUserId(),timestr);
						});
				}, "", "all").show());
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(ReadTestpaperEvent event) {
		getData();
	}

	/**
	 * Progress is shown in onBefore and hidden in onAfter; both the error and the response paths
	 * end the pull-to-refresh spinner.
	 */
	public void getData() {
		PostFormBuilder build = OkHttpUtils.post();
		build.addParams("apikey", MyApp.API_KEY);
		if (type.equals("exam")) {
			build.url(Const.mUrl + "/api/teacher/waiting_lists_v162");
			build.addParams("examId", examId);
		}
		if (type.equals("homeWork")) {
			build.url(Const.mUrl + "/api/htclassworknew/gets_classwork_students_list_v167");
			build.addParams("classworkId", homeWorkId);
		}
		build.build().execute(new MyCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				showProgress();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				dismissProgress();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				mListView.onRefreshComplete();
			}

			@Override
			public void onResponse(String response, int id) {
				mListView.onRefreshComplete();
				ReadStuData data = GsonUtils.from(response,ReadStuData.class);
				// A response with null data leaves the previous rows on screen, while an empty
				// list clears them before it is passed to setEmpty.
				if(data.getData()!=null){
					mList.clear();
					mList.addAll(data.getData());
					adapter.notifyDataSetChanged();
					setEmpty(mList);
				}
			}
		});




	}


	/**
	 *
	 * @param pkid 记录id
	 * @param userId 学员id
	 * @param time 提交截止时间
	 */
	private void reback(int pkid,int userId,String time) {
		// The picked time string is converted by DateUtils.strToStamp before it is sent. The
		// server message is toasted either way, and error 0 reloads the list so the student's new
		// status appears.
		OkHttpUtils.post().url(Const.mUrl + "/api/htclassworknew/reback_student_classwork_v167").addParams("apikey", MyApp.API_KEY).addParams("classworkId", homeWorkId).addParams("userId", String.valueOf(userId)).addParams("nextSubmitTime", DateUtils.strToStamp(time)).addParams("pkid", String.valueOf(pkid)).build().execute(new MyCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				showProgress();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				dismissProgress();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {
				HttpResp data = GsonUtils.from(response, HttpResp.class);
				MyToast.showShort(data.getBody());
				if(data.getError()==0){
					getData();
				}

			}
		});
	}

	/**
	 * @param affirm 是否再次确认
	 */
	private void closeHomework(int affirm) {
		OkHttpUtils.post().url(Const.mUrl + "/api/htclassworknew/manually_close_classwork_v167").addParams("apikey", MyApp.API_KEY).addParams("classworkId", homeWorkId).addParams("affirm", String.valueOf(affirm)).build().execute(new MyCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				showProgress();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				dismissProgress();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {
				HttpResp data = GsonUtils.from(response, HttpResp.class);
				// Error 11 means the server asks for confirmation: its message is shown in a
				// dialog, and accepting repeats the call with affirm 1.
				if (data.getError() == 11) {
					DialogUtil.confirm(context, data.getBody(), (dialog, which) -> {
							closeHomework(1);
					});
				} else {
					MyToast.showShort(data.getBody());
					if(data.getError()==0) {
						// On error 0 a MyEvent(2) is posted before finishing, so registered
						// subscribers such as TeacherHomeworkActivity can react; any other code
						// only shows the message.
						EventBus.getDefault().post(new MyEvent(2));
						finish();
					}
				}
			}
		});
	}


}
