package com.lannorex.lambarkigini.roses;

import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.ion.Ion;
import com.lannorex.lambarkig.R;

import config.AppConfig;

/**
 * Shows one image, a GIF or a still, at its fitted size, zoomed by pinching up to five times that.
 */
public class Pinch extends AppCompatActivity {
    private static final float MAX_SCALE = 5f;
    String imageUrl;
    private float scale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinch);
        // ZOOM_IMAGE_URL holds the image names; the address is built as SlideImage builds it.
        int position = getIntent().getIntExtra("POSITION_ID", 0);
        String[] names = getIntent().getStringArrayExtra("ZOOM_IMAGE_URL");
        String[] categories = getIntent().getStringArrayExtra("ZOOM_IMAGE_CATEGORY");
        imageUrl = AppConfig.imageAddress + categories[position] + "/" + names[position];
        final ImageView image = findViewById(R.id.zoom_image);
        Ion.with(image).load(imageUrl);

        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                scale = Math.max(1f, Math.min(scale * gesture.getScaleFactor(), MAX_SCALE));
                image.setScaleX(scale);
                image.setScaleY(scale);
                return true;
            }
        });
        image.setOnTouchListener((view, event) -> detector.onTouchEvent(event));
    }
}
