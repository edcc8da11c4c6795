/*
 * Shows agreement text passed in the extras and lets the user agree or refuse, enabling the agree
 * button only while the checkbox is ticked. Either button passes the choice to
 * NCNativeActivity.setIsAgreeUserAgreement and closes the activity without setting a result.
 */
package com.next.netcraft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.message.PushAgent;

public class UserAgreementActivity extends Activity implements View.OnClickListener {

    private TextView agreementText;
    private CheckBox agreementCheck;
    private Button refuseButton;
    private Button agreeButton;

    private void initViews() {
        agreementText = (TextView) findViewById(R.id.agreement_txt);
        agreementCheck = (CheckBox) findViewById(R.id.agreement_check);
        refuseButton = (Button) findViewById(R.id.refuse_btn);
        agreeButton = (Button) findViewById(R.id.agree_btn);

        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        // Agree starts disabled; the checkbox listener below is the only thing that turns it on.
        agreeButton.setEnabled(false);

        // Registered before onCreate applies the open_agree extra, so a box that starts ticked
        // also enables the agree button.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreeButton.setEnabled(true);
                } else {
                    agreeButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * The choice is handed on through a static call on NCNativeActivity rather than through an
     * activity result.
     */
    private void finishWithAgreement(boolean agree) {
        NCNativeActivity.setIsAgreeUserAgreement(agree);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_btn:
                finishWithAgreement(true);
                break;
            case R.id.refuse_btn:
                finishWithAgreement(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();

        setContentView(R.layout.activity_user_agreement);

        // initViews must run before the extras are applied, because it looks up the views that
        // they fill.
        initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, the layout's own text and checkbox state are kept.
        if (bundle != null) {
            boolean open_agree = bundle.getBoolean("open_agree");
            String agreem_text = bundle.getString("agreem_text");
            agreementText.setText(agreem_text);
            agreementCheck.setChecked(open_agree);
        }
    }
}
