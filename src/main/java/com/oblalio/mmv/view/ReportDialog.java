/*
 * Bottom-styled dialog that lets the user pick one report category from a fixed list, enter
 * contact and content text, and submit a report about targetId. The inner adapter renders the
 * categories and writes the tapped index into the shared selectedType field, then refreshes the
 * commit button background and the list's check icons. Commit refuses to submit while no category
 * is picked; otherwise it sends the chosen label through UserInfoApi.submitFeedback and closes
 * only on success. Tapping the root view dismisses the dialog.
 */
package com.oblalio.mmv.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.setting.helper.UserInfoApi;

public class ReportDialog extends Dialog{
	private Activity activity;
	View rootView;
	private EditText contactEdit;
	private EditText contentEdit;
	private ListView typeList;
	private Button commitButton;
	private ReportTypeAdapter adapter;
	/**
	 * Id of the reported target, passed unchanged to the submit call.
	 */
	private String targetId;
	/**
	 * Index into reportTypes of the chosen category; -1 means none chosen yet, which blocks
	 * submission.
	 */
	private int selectedType = -1;
	
	
	/**
	 * Labels shown in the list; the submitted value is the label text itself, not its index.
	 */
	private String[] reportTypes = {"欺诈广告","色情低俗","未授权内容","反动政治","其它"};

	public ReportDialog(Activity context,String targetId) {
		super(context,R.style.MyDialogStyleBottom);
		this.activity = context;
		this.targetId = targetId;
		// initViews must run first because initAdapter and initListener use the views it finds.
		initViews();
		initAdapter();
		initListener();
		// Stretches the window to full width with content height, applied after setContentView.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initViews() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.report_dialog, null);
		setContentView(rootView);
		contactEdit = (EditText) rootView.findViewById(R.id.report_item_contact_edt);
		contentEdit = (EditText) rootView.findViewById(R.id.report_item_content_edt);
		typeList = (ListView) rootView.findViewById(R.id.listview);
		commitButton = (Button) rootView.findViewById(R.id.report_commit_btn);
		
	}

	private void initAdapter() {
		adapter = new ReportTypeAdapter(activity);
		typeList.setAdapter(adapter);
	}

	private void initListener() {
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String contact = contactEdit.getText().toString();
				// Without a category a toast asks for one and nothing is sent; contact and content
				// may be empty.
				if(selectedType == -1){
					ToastUtils.showText(activity, ReportDialog.this.activity.getString(R.string.report_select_type));
					return;
				} else {
					String content = contentEdit.getText().toString();
					// Example: tapping the third row sets selectedType to 2, so reportTypes[2] is
					// sent as the category.
					UserInfoApi.submitFeedback(activity, targetId, contact, reportTypes[selectedType], content,new ResultCallback() {
						
						@Override
						public void onSuccess(Object obj) {
							dismiss();
							ToastUtils.showText(activity, ReportDialog.this.activity.getString(R.string.camgirl_report_success));
						}
						
						@Override
						public void onFailure(Object obj) {
							// On failure the dialog stays open with its inputs intact so the user
							// can submit again.
							ToastUtils.showText(activity, ReportDialog.this.activity.getString(R.string.camgirl_report_fail));
						}
					});
				}
				
			}
		});
		// Taps on the root view itself close the dialog without submitting.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
		
	}

	private void updateCommitButton(){
		// The background marks whether a category is selected; it is switched only from the row
		// click listener.
		if(selectedType == -1){
			commitButton.setBackgroundResource(R.drawable.report_commit_btn_noral_shape);
		} else {
			commitButton.setBackgroundResource(R.drawable.pay_details_btn_bg);				
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	class ReportTypeAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Activity activity;
		
		public ReportTypeAdapter(Activity activity){
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
		}
		
		@Override
		public int getCount() {
			return reportTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return reportTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.report_type_item, parent, false);
				holder = new ViewHolder();
				holder.container = (LinearLayout) convertView.findViewById(R.id.report_item_linear);
				holder.typeText = (TextView) convertView.findViewById(R.id.report_item_type_tv);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.report_item_select_img);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is set in both branches so a recycled row never keeps a stale selection
			// mark.
			if(selectedType == position){
				holder.selectIcon.setImageResource(R.drawable.report_item_select_icon);
			} else {
				holder.selectIcon.setImageResource(R.drawable.report_item_normal_icon);
			}
			holder.typeText.setText(reportTypes[position]);
			// A new listener is set on every bind because recycled rows change position, and the
			// listener must carry the current one.
			holder.container.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}
		
		class ViewHolder{
			private LinearLayout container;
			private TextView typeText;
			private ImageView selectIcon;
		}
		
		class ItemClickListener implements View.OnClickListener{

			private int position;
			
			public ItemClickListener(int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				selectedType = position;
				updateCommitButton();
				// Rebinding all visible rows moves the check icon from the old selection to the
				// new one.
				ReportTypeAdapter.this.notifyDataSetChanged();
			}
		}

	}

	
}
