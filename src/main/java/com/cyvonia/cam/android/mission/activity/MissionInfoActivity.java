/*
 * Shows a single-field editor for either a mission's title or its description, chosen by the
 * integer "from" extra (6 for title, 7 for description), prefilled from the "title" extra and
 * read-only unless "isEditable" is true. onCreate reads the extras, builds the navigation bar and
 * then the body, picks which EditText is visible, and only then attaches click handlers. The
 * right-hand button returns the edited text under "activityresult" with RESULT_OK, while the back
 * area just finishes.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class MissionInfoActivity extends BaseWatcherActivity{

	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private TextView rightText = null;
    private LayoutProportion lp = null;
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
	private TextView pbText = null;
    private View bodyView = null;
    private EditText miTiltle = null;
    private EditText miContent = null;
    
    private final String TITLE = "标题";
    private final String CONTENT = "描述";
    private final String FINISH = "完成";
    private final String BACK = "新建任务";
    private final String BACK_DETAIL = "任务详情";

    private int from;
    private String intentTitle;
    private boolean isEditable;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		Intent intent = this.getIntent();
		// A missing extra yields -1, which falls to the default branch: neither field's visibility
		// is changed and the right button stays hidden from initNavigationBar.
		from = intent.getIntExtra("from", -1);
		intentTitle = intent.getStringExtra("title");
		isEditable = intent.getBooleanExtra("isEditable", false);
		// Order matters: initBody adds its view to the body container that initNavigationBar looks
		// up, and the switch below touches views from both.
		initNavigationBar();
		initBody();
		// 6: edit the title, 7: edit the description
		switch(from){
		case 6:
			title.setText(TITLE);
			miContent.setVisibility(View.GONE);
			if(!isEditable){
				miTiltle.setEnabled(false);
				rightLayout.setVisibility(View.GONE);
				// Read-only mode first shows a single space, which the check below replaces
				// whenever a non-empty "title" extra was passed.
				miTiltle.setText(" ");
				backText.setText(BACK_DETAIL);
			}
			else{
				rightLayout.setVisibility(View.VISIBLE);
				rightText.setText(FINISH);
			}
			// The same "title" extra prefills the field in both modes, so a caller editing a
			// description passes the description text under that key.
			if(!StringUtil.isEmpty(intentTitle)){
				miTiltle.setText(intentTitle);
			}
			break;
		case 7:
			title.setText(CONTENT);
			miTiltle.setVisibility(View.GONE);
			miContent.setVisibility(View.VISIBLE);
			if(!isEditable){
				miContent.setEnabled(false);
				rightLayout.setVisibility(View.GONE);
				backText.setText(BACK_DETAIL);
				miContent.setText(" ");
			}
			else{
				rightLayout.setVisibility(View.VISIBLE);
				rightText.setText(FINISH);
			}
			// Mirrors the title case: the description text also arrives through the "title" extra.
			if(!StringUtil.isEmpty(intentTitle)){
				miContent.setText(intentTitle);
			}
			break;
		default:
			break;
		}
		// Handlers are attached last because backLayout and rightLayout are only assigned inside
		// initNavigationBar.
		listener();
	}
	
	private void listener(){
		backLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		rightLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// In read-only mode the right button is hidden, but if it were clicked no result
				// is set, so the caller would get Android's default RESULT_CANCELED.
				switch(from){
				case 6:
					if(isEditable){
						Intent intent = new Intent();
						// Sends the field's text, or an explicit "" when StringUtil reports it
						// empty, so the caller always receives a non-null string on RESULT_OK.
						intent.putExtra("activityresult", StringUtil.isEmpty(miTiltle.getText().toString()) ? "" : miTiltle.getText().toString());
						setResult(RESULT_OK, intent);
					}
					break;
				case 7:
					if(isEditable){
						Intent intent = new Intent();
						intent.putExtra("activityresult", StringUtil.isEmpty(miContent.getText().toString()) ? "" : miContent.getText().toString());
						setResult(RESULT_OK, intent);
					}
					break;
				default:
					break;
				}
				finish();
			}
			
		});
	}

	private void initBody(){
		// Inflated without a parent and attached to the body container on the next lines, so body
		// must already be set.
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_missioninfo_activity, null);
		miTiltle = (EditText) bodyView.findViewById(R.id.mission_info_title);
		miContent = (EditText) bodyView.findViewById(R.id.mission_info_content);
		body.addView(bodyView);
	}
	
	private void initNavigationBar(){
    	lp = CAMApp.getInstance().getProportion();
    	layout = (RelativeLayout) this.findViewById(R.id.layout);
    	titleLayout = (RelativeLayout) this.findViewById(R.id.navigation_title_layout);
        title = (TextView) this.findViewById(R.id.navigation_title);
        body = (RelativeLayout) this.findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) this.findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
        backText = (TextView) this.findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) this.findViewById(R.id.navigation_right_layout);
        rightText = (TextView) this.findViewById(R.id.navigation_right_text);
        // The right button starts hidden; only an editable case 6 or 7 in onCreate makes it
        // visible.
        rightLayout.setVisibility(View.GONE);
        backText.setText(BACK);
        // Title bar and back icon sizes come from the app-wide LayoutProportion instead of the
        // layout XML.
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar)progressbar.findViewById(R.id.progressbar));
		pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView)progressbar.findViewById(R.id.progress_text);
		// The progress overlay is stretched to the full screen height and stacked on top of the
		// root layout.
		pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
	}
}
