/*
 * Screen that edits one text value. buildData fills the field from the defaultContent extra, and
 * tapping the confirm button returns the trimmed text to the caller under the name extra with
 * RESULT_OK, then closes the screen.
 */
package com.dalromex.phone.common.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalromex.phone.R;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit;
    private Button btn_sure;
    private String defaultContent;

    @Override
    protected int loadLayResId ( ) {
        return R.layout.activity_edit;
    }

    @Override
    protected void buildConvertView ( ) {
        setTitle( "修改",  R.mipmap.img_back,  R.id.tv_title );
        edit = findViewById(R.id.edit);
        btn_sure = findViewById(R.id.btn_sure);
    }

    @Override
    protected void buildListeners ( ) {
        btn_sure.setOnClickListener(this);
    }

    @Override
    protected void buildData ( ) {
        defaultContent = getIntent().getStringExtra("defaultContent");
        // A missing extra becomes empty text, so the field starts blank.
        if (defaultContent == null) {
            defaultContent ="";
        }
        edit.setText(defaultContent);
    }

    @Override
    public void DoHandleMsg ( Message msg ) {

    }

    @Override
    public void DodynamicReceiver ( int operation , Intent msg ) {

    }

    @Override
    public void onClick ( View v ) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Trimming keeps surrounding spaces from reaching the caller; an entry of only
                // spaces returns "".
                String name = edit.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult( RESULT_OK, intent );
                finish();
                break;
        }
    }
}
