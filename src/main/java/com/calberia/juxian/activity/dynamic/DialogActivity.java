/*
 * Shows a prompt that names the new version carried by the Version in the intent. The update
 * button opens that version's URL with ACTION_VIEW, and either button closes the screen.
 */
package com.calberia.juxian.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.bean.Version;

/**
 * 版本更新提示（version_extra）：更新则下载新版本
 */
public class DialogActivity extends Activity implements View.OnClickListener {
    private Version mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_dialog);
        // Touching outside the window does not close it, so the user has to pick one of the two
        // buttons.
        setFinishOnTouchOutside(false);
        // The extra must be present, because the next line reads from it at once.
        mVersion = getIntent().getParcelableExtra("version_extra");
        ((TextView) findViewById(R.id.tv_version)).setText("发现新版本 " + mVersion.getVersion());
        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_update) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVersion.getUrl())));
        }
        // Runs for both buttons; in the update case it runs after the URL has been launched.
        finish();
    }
}
