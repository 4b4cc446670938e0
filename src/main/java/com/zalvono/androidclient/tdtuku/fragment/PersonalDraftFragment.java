/*
 * Shows the user's saved report drafts in a list and lets the user open or delete them. Each
 * resume runs LoadDraftTask, which queries the database off the main thread and then, on the UI
 * thread, either binds the result to a DraftAdapter or shows the empty-state text. Tapping a row
 * opens ReportEditActivity through the parent fragment. A row's delete button shows a confirm
 * dialog, and its first button calls delMyPublish. entities is the same list object handed to the
 * adapter, so a row position indexes it directly.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.ReportEditActivity;
import com.zalvono.androidclient.tdtuku.adapter.DraftAdapter;
import com.zalvono.androidclient.tdtuku.db.DBReportEntityUtil;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.widget.OptionDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fragment is work for draft information list
 * 
 * 
 */
public class PersonalDraftFragment extends Fragment implements PersonalFragmentImp, View.OnClickListener {

	private final String TAG = "PersonalDraftFragment";
	private ListView mListView;
	private TextView mNoDataView;
	private DraftAdapter mResultAdapter;
	/**
	 * Holds the list from the last LoadDraftTask. It is null until the first load finishes, and
	 * also when the query returns null.
	 */
	private ArrayList<ReportEntity> entities;
	private Activity activity;
	/**
	 * Set true only by a load that found at least one draft, and reset to false when the parent is
	 * hidden.
	 */
	private boolean isDataInited;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_draft, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so drafts saved or changed in another screen show up when the
		// user comes back.
		new LoadDraftTask().execute();
	}

	/**
	 * @Description 初始化View
	 * @param v
	 */
	private void initView(View v) {

		mListView = (ListView) v.findViewById(R.id.listView);

		mNoDataView = (TextView) v.findViewById(R.id.no_data_view);
		mNoDataView.setText(R.string.no_draft_tips);
		// Stays hidden until a load or a delete leaves the list empty.
		mNoDataView.setVisibility(View.GONE);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// list Itme
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (activity != null) {
					Intent intent = new Intent(activity, ReportEditActivity.class);
					// The row position indexes entities directly. The entity is cast to
					// Serializable so that the whole draft goes into the intent extra.
					intent.putExtra("ReportEntity", (Serializable) entities.get(position));
					intent.putExtra("isfromdraft", true);
					// Started through the parent fragment with request code 100.
					// PersonalFragment.onActivityResult then forwards the result to every body
					// fragment, this one included.
					getParentFragment().startActivityForResult(intent, 100);

				}

			}
		});
	}

	@Override
	public AbsListView getListView() {
		return mListView;
	}

	@Override
	public void upDataRefresh(boolean isUserChanged) {

	}

	// del draft upload item

	private void delMyPublish(int position) {
		// Deletes only while the database still holds this entity. The row and its image files are
		// removed only when remove returns a value above zero; otherwise a failure toast is shown
		// and the list is left as it was.
		if (DBReportEntityUtil.getInstance(MyApplication.getInstance()).contains(entities.get(position))) {
			ReportEntity entity = entities.get(position);
			if (entity != null) {

				int id = DBReportEntityUtil.getInstance(MyApplication.getInstance()).remove(entity.getPersistentId());
				if (id > 0) {
					deleteImageFile(entity.getUploadFiles());
					entities.remove(position);
					mResultAdapter.notifyDataSetChanged();
					ToastUtils.show(MyApplication.getInstance(), R.string.delete_success);
				} else {
					ToastUtils.show(MyApplication.getInstance(), R.string.delete_fail);
				}
				// Checked after both outcomes, so deleting the last draft (size 1 becomes 0) shows
				// the no-draft text.
				if (entities.size() <= 0)
                {
                    mNoDataView.setVisibility(View.VISIBLE);

                }
			}
		}
	}

	/**
	 * Deletes each upload's image file only when it is set and exists on disk. A null list does
	 * nothing.
	 */
	private void deleteImageFile(ArrayList<UploadFileEntity> uploadFiles) {
		if (uploadFiles != null) {
			for (UploadFileEntity uploadFileEntity : uploadFiles) {
				if (uploadFileEntity.getImgFile() != null && uploadFileEntity.getImgFile().exists()) {

					uploadFileEntity.getImgFile().delete();
				}

			}
		}
	}

	@Override
	public void onParentsHiddenChanged(boolean hidden) {
		if (hidden) {
			isDataInited = false;
		}
	}

	/**
	 * The cancel button has no listener, so it only closes the dialog; the first button deletes
	 * the row at position. No dialog appears while activity is null.
	 */
	private void showConfirmLoginDialog(final int position) {
		if (activity != null) {
			OptionDialog.Builder builder = new OptionDialog.Builder(activity);
			OptionDialog dialog = builder.setMessage(getString(R.string.dowload_del_publish_str))
					.setSecondButton(R.string.cancle, null)
					.setFristButton(R.string.download_del_btn_str, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delMyPublish(position);
						}
					}).create(R.style.Dialog);
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.item_publish_delete:
			// The row's delete view carries its list position as an Integer tag.
			int position = (Integer) v.getTag();
			showConfirmLoginDialog(position);

			break;

		default:
			break;
		}

	}

	// loads the saved drafts from the database
	private class LoadDraftTask extends AsyncTask<Void, Void, ArrayList<ReportEntity>> {

		@Override
		protected ArrayList<ReportEntity> doInBackground(Void... params) {
			// Runs on a background thread so the database query does not block the UI.
			ArrayList<ReportEntity> entities = (ArrayList<ReportEntity>) DBReportEntityUtil
					.getInstance(MyApplication.getInstance()).queryByStatus(204);
			return entities;
		}

		@Override
		protected void onPostExecute(ArrayList<ReportEntity> result) {

			// entities is updated even after detach, but views are touched only while isAdded is
			// true, because they may already be gone.
			entities = result;
			if (isAdded()) {
				if (result != null && result.size() > 0) {
					mResultAdapter = new DraftAdapter(MyApplication.getInstance(), result, PersonalDraftFragment.this);
					mNoDataView.setVisibility(View.GONE);
					mListView.setAdapter(mResultAdapter);
					isDataInited = true;
				} else {
					// Clearing the adapter drops the rows of an earlier load when the drafts are
					// now empty or the query returned null.
					mListView.setAdapter(null);
					mNoDataView.setVisibility(View.VISIBLE);
				}

			}

		}

	}
}
