// Stand-in for the GalleryFinal library (not served): its single-photo picker screen, here a plain
// list of the picture files in one folder (newest first). A tap hands the file to GalleryFinal's
// callback and closes the screen; Back closes it with no result. Needs a manifest entry.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.List;

public class PhotoSelectActivity extends Activity {
    static final String EXTRA_FOLDER = "cn.finalteam.galleryfinal.FOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        final List<File> photos = GalleryFinal.listPhotos(new File(getIntent().getStringExtra(EXTRA_FOLDER)));
        String[] names = new String[photos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = photos.get(i).getName();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryFinal.onPicked(photos.get(position));
                finish();
            }
        });
        setContentView(list);
    }
}
