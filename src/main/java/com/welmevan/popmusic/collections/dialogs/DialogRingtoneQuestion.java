/*
 * Gates unlocking an item behind an addition question. onCreate shows a random sum and stores the
 * expected answer. submitAnswer parses the typed answer, compares it, broadcasts UnlockItem with
 * isApproved and isCorrect, and finishes. The submitted flag lets onDestroy catch a close that
 * sent nothing and still broadcast with isApproved false.
 */
package com.welmevan.popmusic.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.common.AppLogger;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {

    private boolean answeredByButton = false;
    private boolean submitted = false;
    private int expectedAnswer = 0;
    protected TextView questionText;

    private String generateQuestion() {
        // nextInt(50) gives 0 to 49, so the answer ranges from 0 to 98. For example, 23 and 41
        // store 64 and show "23 + 41 = ".
        Random random = new Random();
        int first = random.nextInt(50);
        int second = random.nextInt(50);
        this.expectedAnswer = first+second;
        AppLogger.logDebug("questionResult = "+this.expectedAnswer);
        return String.valueOf(first)
                .concat(" + ")
                .concat(String.valueOf(second))
                .concat(" = ");
    }

    protected void submitAnswer(Boolean isApproved) {
        boolean isCorrect = false;
        try {
            EditText answerTxt = this.findViewById(R.id.answer);
            // Empty or non-numeric text throws, the exception is logged, and isCorrect stays
            // false. Typing 64 against an expected 64 gives true.
            int userAns = Integer.parseInt(answerTxt.getText().toString());
            isCorrect = (this.expectedAnswer == userAns);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", getClass().getSimpleName());
        // The two extras are independent: a correct answer sent from the no button still carries
        // isApproved false.
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("isCorrect", isCorrect);
        getApplicationContext().sendBroadcast(intent);
        // Set before finish, so onDestroy does not broadcast a second time.
        this.submitted = true;
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends a not-approved result. submitAnswer has already called finish by the time
        // super runs.
        this.submitAnswer(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        setFinishOnTouchOutside(true);
        View btnNo = this.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new AnswerClickListener());
        View btnAnswer = this.findViewById(R.id.answer_btn);
        btnAnswer.setOnClickListener(new AnswerClickListener());
        this.questionText = this.findViewById(R.id.question_txt);
        this.questionText.setText(generateQuestion());
    }

    @Override
    protected void onDestroy() {
        // A way out that sent no answer, such as a touch outside, reports isApproved false here.
        if (!this.submitted) {
            this.submitAnswer(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts focus on the answer field each time the activity resumes.
        if (this.findViewById(R.id.answer)!=null)
            this.findViewById(R.id.answer).requestFocus();
    }

    private class AnswerClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Both buttons share this listener. Only answer_btn counts as approval; btn_no still
            // submits, and its answer is still checked.
            DialogRingtoneQuestion.this.answeredByButton = (view.getId() == R.id.answer_btn);
            DialogRingtoneQuestion.this.submitAnswer(DialogRingtoneQuestion.this.answeredByButton);
        }
    }
}
