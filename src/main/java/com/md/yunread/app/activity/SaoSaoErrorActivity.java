/*
 * Shows a scan failure message passed in the "msg" extra. When the "showAddCollectPaperBookLink"
 * extra is true, it also shows a link that opens AddCollectPaperBookActivity and closes this
 * screen.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.util.Tools;

public class SaoSaoErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saosao_error_activity);

        TextView tipTextView = (TextView) findViewById(R.id.SaoSaoTipTextView);
        TextView gotoAddCollectView = (TextView) findViewById(R.id.gotoAddCollectView);
        String msg = getIntent().getStringExtra("msg");
        tipTextView.setText(msg);
        // Defaults to false, so the link stays in its layout state when the extra is absent. The
        // code here only ever makes it visible.
        boolean action = getIntent().getBooleanExtra("showAddCollectPaperBookLink", false);
        if (action) {
            gotoAddCollectView.setVisibility(View.VISIBLE);
        }

    }

    public void back(View v) {
        finish();
    }

    public void gotoAddCollectPaperBookActivity(View v) {
        Tools.gotoActivity(this, AddCollectPaperBookActivity.class, true);
        finish();
    }
}
