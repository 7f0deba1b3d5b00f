/*
 * Hosts a PhotoSelectFragment and keeps an ordered list of picked items, which the fragment
 * updates through the listener callbacks. Each picked item carries its 1-based place in that list
 * as its number. The done button calls onSelectionCommitted, which maps the list to data paths and
 * finishes with RESULT_OK. A successful result for request code 105 instead returns that result's
 * one path on its own. singleMode is static and is set from the intent in onCreate, so it is read
 * correctly only after that.
 */
package com.rd.veuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.new_.PhotoSelectFragment;
import com.rd.veuisdk.new_.SelectModeProvider;

import java.util.ArrayList;

/**
 * The media picker screen: the device's photos by album. It returns the picked files' paths in
 * EXTRA_MEDIA, in the order picked; with EXTRA_SINGLE the first pick returns at once. showCamera
 * adds a leading cell that opens ExtPhotoActivity, whose picture is returned as the pick.
 */
public class SelectMediaActivity extends FragmentActivity implements PhotoSelectFragment.PhotoSelectListener,
        SelectModeProvider {
    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_SINGLE = "single";
    public static boolean showCamera = false;
    public static boolean singleMode = false;
    private final ArrayList<MediaItem> picked = new ArrayList<>();
    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the fragment manager from restoring old
        // fragments, so the page added below is the only one.
        super.onCreate(null);
        // Each launch overwrites the static flag from its own intent; a missing extra means
        // multi-pick.
        singleMode = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        setContentView(R.layout.kit_select_media);
        doneButton = (TextView) findViewById(R.id.kit_select_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectionCommitted();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.kit_select_page, new PhotoSelectFragment()).commit();
    }

    @Override
    public boolean isSingleMode() {
        return singleMode;
    }

    @Override
    public int canSelect(MediaItem media) {
        // The item is recorded as picked before the answer is given; the answer is 1 in single
        // mode and 0 otherwise.
        onItemSelected(media);
        return singleMode ? 1 : 0;
    }

    @Override
    public void onItemSelected(MediaItem media) {
        // A reloaded item with a known id replaces the stored one in place and keeps its number; a
        // new id goes to the end. Example: picking ids 7 then 9 gives numbers 1 and 2, and picking
        // a reloaded 9 again still gives 2.
        int i = indexOf(media);
        if (i < 0) {
            picked.add(media);
        } else {
            picked.set(i, media);
        }
        media.number = i < 0 ? picked.size() : i + 1;
    }

    /** Reloads make new items for the same media: they are told apart by id. */
    private int indexOf(MediaItem media) {
        for (int i = 0; i < picked.size(); i++) {
            if (picked.get(i).id == media.id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemDeselected(MediaItem media) {
        int at = indexOf(media);
        if (at >= 0) {
            picked.remove(at);
        }
        // Renumbering runs even when the item was not found, so the numbers always run 1..n;
        // removing the first of three picks turns the other two into 1 and 2.
        for (int i = 0; i < picked.size(); i++) {
            picked.get(i).number = i + 1;
        }
    }

    @Override
    public void onClearSelection() {
    }

    @Override
    public void onSelectionChanged() {
        // The label is formatted from the count, so it must follow each change to picked.
        doneButton.setText(getString(R.string.kitscreen_done, picked.size()));
    }

    @Override
    public void onSelectionCommitted() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : picked) {
            // Paths keep the pick order; an empty selection still returns RESULT_OK with an empty
            // list.
            paths.add(item.source.getDataPath());
        }
        returnMedia(paths);
    }

    private void returnMedia(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_MEDIA, paths));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the screen open; the camera's path is returned
        // alone, without the picked list.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(data.getStringExtra(ExtPhotoActivity.EXTRA_PATH));
            returnMedia(paths);
        }
    }
}
