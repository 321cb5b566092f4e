/*
 * Screen shown over the lock screen with a drawing result. The "msg" extra is displayed, and the
 * "isWinner" extra picks the look: exactly "true" gives the win image on blue with a confirm
 * button, and any other value gives the lose image on red with a plain close button. Both extras
 * are removed when the screen is destroyed.
 */
package com.valmerel.sd1028dj;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

public class Act_drawing extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing);
        Objects.requireNonNull(getSupportActionBar()).hide();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String isWinner = getIntent().getStringExtra("isWinner");
        ImageView iv_isWinner = findViewById(R.id.iv_isWinner);
        Button bt_close = findViewById(R.id.bt_close);
        TextView tv_msg = findViewById(R.id.tv_msg);
        tv_msg.setText(getIntent().getStringExtra("msg"));

        // The "isWinner" extra must be present, because equals is called on it; values such as
        // "TRUE" or "yes" go to the losing branch.
        if (isWinner.equals("true")) {
            iv_isWinner.setBackgroundColor(Color.BLUE);
            iv_isWinner.setImageResource(R.mipmap.win);
            bt_close.setBackgroundColor(Color.TRANSPARENT);
            bt_close.setText("당첨자 확인");
            bt_close.setTextColor(Color.WHITE);
            // For a winner, tapping the button opens a dialog: the positive choice closes both the
            // dialog and the screen, and the negative choice only closes the dialog, so the result
            // stays visible.
            bt_close.setOnClickListener(v -> new AlertDialog.Builder(Act_drawing.this).setMessage(getString(R.string.msg_drawing))
                    .setPositiveButton("확인", (dialog, which) -> { dialog.dismiss();finish();
                    })
                    .setNegativeButton("취소", (dialog, which) -> dialog.dismiss()).show());

        } else {
            iv_isWinner.setBackgroundColor(Color.RED);
            iv_isWinner.setImageResource(R.mipmap.lose);
            bt_close.setBackgroundColor(Color.WHITE);
            bt_close.setTextColor(Color.BLACK);
            bt_close.setText("닫기");
            // For a loser, one tap closes the screen directly.
            bt_close.setOnClickListener(v -> finish());

        }



    }
    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Removing both extras stops a reused intent from showing the same result again.
        getIntent().removeExtra("msg");
        getIntent().removeExtra("isWinner");
    }

}
