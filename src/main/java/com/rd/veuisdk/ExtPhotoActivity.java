/*
 * Builds the picture when the done button is pressed: the typed text becomes a single line centred
 * on a new square bitmap. The bitmap is compressed into a temporary file, and that file's path
 * becomes the activity's result. If the write fails, the screen closes without setting a result.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rd.veuisdk.utils.FileNameUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The screen that makes a picture from text, opened from the photo picker's first cell: the text
 * is drawn white on a black square, saved as a PNG and returned in EXTRA_PATH.
 */
public class ExtPhotoActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    private static final int SIZE = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kit_ext_photo);
        findViewById(R.id.kit_ext_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) findViewById(R.id.kit_ext_text)).getText().toString();
                Bitmap bmp = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                // The text size is a twelfth of the side, 720 / 12 = 60 pixels. The text is
                // neither wrapped nor shrunk, so a long entry can run past the edges.
                paint.setTextSize(SIZE / 12f);
                paint.setTextAlign(Paint.Align.CENTER);
                // The y value is the baseline, so the glyphs sit just above the exact centre
                // rather than straddling it.
                canvas.drawText(text, SIZE / 2f, SIZE / 2f, paint);
                String path = FileNameUtils.getTempFilePath("ext_photo", "png");
                try (FileOutputStream out = new FileOutputStream(path)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // Because setResult is never called on this path, the caller receives the
                    // default cancelled result.
                    finish();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
                finish();
            }
        });
    }
}
