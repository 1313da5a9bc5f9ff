/*
 * Edits the contact and project details of one case and saves them. onCreate loads the
 * Table_CaseInfo row keyed by the "Case_id" extra, fills six edit fields from it and sizes the
 * content panel. Confirm writes the fields back and updates that row. It then copies the project
 * name into the Table_Case row with the same id and finishes. Clean empties the fields without
 * saving, and close finishes without saving.
 */
package com.sollerio.sonic.CustomizeFunction;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Case;
import com.sollerio.sonic.Database.Table_CaseDao;
import com.sollerio.sonic.Database.Table_CaseInfo;
import com.sollerio.sonic.Database.Table_CaseInfoDao;
import com.sollerio.sonic.R;

/*
 * abstract: 案子資訊對話框
 */
public class InfoPageActivity extends AppCompatActivity {

    /**
     * The project name is left untouched and nothing is written to the database; the cleared
     * values are stored only if confirm is pressed afterwards.
     */
    private View.OnClickListener onCleanClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            person.setText("");
            tel.setText("");
            mail.setText("");
            address.setText("");
            remark.setText("");
        }
    };

    private View.OnClickListener onCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener onConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every field is written back, including unchanged ones, so the update stores exactly
            // what the screen shows.
            caseInfo.setProject_name(project.getText().toString());
            caseInfo.setPerson_name(person.getText().toString());
            caseInfo.setTel(tel.getText().toString());
            caseInfo.setEmail(mail.getText().toString());
            caseInfo.setAddress(address.getText().toString());
            caseInfo.setRemark(remark.getText().toString());

            //更新db
            caseInfoDao.update(caseInfo);

            //更新案子名稱
            Table_CaseDao caseDao = DBManager.getInstance(getApplicationContext()).getCaseDao();
            // Table_Case is looked up by the same case_id as the info row, so the case name
            // follows the project name just saved.
            Table_Case case_ = caseDao.load(case_id);
            case_.setName(caseInfo.getProject_name());
            caseDao.update(case_);

            // The activity finishes only after both updates, so closing happens once the info row
            // and the case name are stored.
            finish();
        }
    };

    private EditText project;
    private EditText person;
    private EditText tel;
    private EditText mail;
    private EditText address;
    private EditText remark;
    private LinearLayout layout;

    private Table_CaseInfo caseInfo;
    private Table_CaseInfoDao caseInfoDao;
    private Long case_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infopage);

        Log.e("InfoPageActivity", "InfoPageActivity");

        // The id defaults to 0 when the extra is missing; a caseInfo row must exist for the id,
        // because the fields below are filled from it without a null check.
        case_id = getIntent().getLongExtra("Case_id", 0);

        //資料庫
        caseInfoDao = DBManager.getInstance(this).getCaseInfoDao();
        caseInfo = caseInfoDao.load(case_id);

        layout = findViewById(R.id.CaseInfo_layout_content);
        project = findViewById(R.id.CaseInfo_edit_ProjectName);
        project.setText(caseInfo.getProject_name());

        person = findViewById(R.id.CaseInfo_edit_PersonName);
        person.setText(caseInfo.getPerson_name());
        tel = findViewById(R.id.CaseInfo_edit_Tel);
        tel.setText(caseInfo.getTel());
        mail = findViewById(R.id.CaseInfo_edit_Mail);
        mail.setText(caseInfo.getEmail());
        address = findViewById(R.id.CaseInfo_edit_Address);
        address.setText(caseInfo.getAddress());
        remark = findViewById(R.id.CaseInfo_edit_Content);
        remark.setText(caseInfo.getRemark());

        findViewById(R.id.CaseInfo_btn_clean).setOnClickListener(onCleanClick);//清除
        findViewById(R.id.CaseInfo_btn_confirm).setOnClickListener(onConfirmClick);//儲存
        findViewById(R.id.CaseInfo_im_close).setOnClickListener(onCloseClick);

        // The system bar flag and setStatusBarColor exist only from Lollipop on, so older versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //讓Activity繪製系統列背景
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置Activity的状态栏的背景颜色
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.info_bg));
        }

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);

        // The panel is two thirds of the screen width, using integer division (for example, 1080
        // px gives 720); it sits below the close icon, centered, and its height wraps its content.
        int width = display.widthPixels * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.CaseInfo_im_close);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
    }
}
