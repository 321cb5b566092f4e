/*
 * Shows the result of a prize drawing passed in the isWinner and msg extras, over the lock screen
 * with the display kept on. The string "true" selects the winning layout, whose button asks for
 * confirmation before closing. Any other value selects the losing layout, whose button closes the
 * screen at once.
 */
package com.valmerel.gts615;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Act_drawing extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing);

        // 액션바 감추기
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        // 화면 제어
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        String isWinner = getIntent().getStringExtra("isWinner");

        ImageView iv_isWinner = findViewById(R.id.iv_isWinner);
        Button bt_close = findViewById(R.id.bt_close);

        TextView tv_msg = findViewById(R.id.tv_msg);
        // A missing msg extra leaves the text empty, since setText treats null as an empty string.
        tv_msg.setText(getIntent().getStringExtra("msg"));

        // The caller must supply isWinner. The match is exact and case-sensitive, so "TRUE" takes
        // the losing branch.
        if (isWinner.equals("true")) {
            iv_isWinner.setBackgroundColor(Color.BLUE);

            iv_isWinner.setImageResource(R.mipmap.win);


            bt_close.setBackgroundColor(Color.TRANSPARENT);
            bt_close.setText("당첨자 확인");
            bt_close.setTextColor(Color.WHITE);
            bt_close.setOnClickListener(v -> {

                // In the confirmation dialog, the positive button closes both the dialog and the
                // screen, and the negative button closes only the dialog.
                AlertDialog.Builder dDialog = new AlertDialog.Builder(this);
                dDialog.setMessage(getString(R.string.msg_drawing));
                dDialog.setPositiveButton("확인", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).setNegativeButton("취소", (dialog, which) -> dialog.dismiss()).show();

            });

        } else {
            iv_isWinner.setBackgroundColor(Color.RED);
            iv_isWinner.setImageResource(R.mipmap.lose);

            bt_close.setBackgroundColor(Color.WHITE);
            bt_close.setTextColor(Color.BLACK);
            bt_close.setText("닫기");

            bt_close.setOnClickListener(v -> finish());
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both extras from this activity's intent when it is destroyed.
        getIntent().removeExtra("msg");
        getIntent().removeExtra("isWinner");
    }
}
