/*
 * Custom View that holds a random four-digit string and paints it digit by digit in random dark
 * colours with a random vertical jitter, plus four random lines. getAuthCode lets a caller compare
 * the user's input with what was drawn; generateNewCode replaces the string and requests a redraw.
 * Every redraw picks new positions and colours, but the code only changes through generateNewCode.
 */
package com.mirevio.koudt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图形验证码：画布上画出随机的4位数字和干扰线
 */
public class AuthCodeView extends View {
    private static final int CODE_LENGTH = 4;
    private Random random = new Random();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String authCode;

    public AuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Generating in the constructor means a code exists before the first onDraw reads it.
        generateNewCode();
    }

    public String getAuthCode() {
        return authCode;
    }

    public void generateNewCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Digits 0 to 9, leading zeros allowed, so a code such as "0471" is possible.
            sb.append(random.nextInt(10));
        }
        authCode = sb.toString();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.parseColor("#F2F2F2"));
        paint.setTextSize(h * 0.6f);
        paint.setFakeBoldText(true);
        float step = w / (float) CODE_LENGTH;
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Centres each digit in its own slot: with width 200 each slot is 50, and a
            // 20-pixel-wide glyph at i = 2 starts at 100 + 15 = 115.
            float x = step * i + (step - paint.measureText(authCode, i, i + 1)) / 2;
            // With height 100 the baseline is 65 plus a value from 0 to 20 minus 10, so it falls
            // between 55 and 75.
            float y = h * 0.65f + random.nextInt(h / 5 + 1) - h / 10;
            canvas.drawText(authCode, i, i + 1, x, y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            // The +1 keeps the bound positive when the width or height is 0 and lets endpoints
            // reach the far edge.
            canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1), random.nextInt(w + 1), random.nextInt(h + 1), paint);
        }
    }

    private int randomColor() {
        // Each channel stays below 150, so every colour is darker than the light grey background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
