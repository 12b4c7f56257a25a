/*
 * Lists the contents of one directory at a time in a full-screen dialog, starting at external
 * storage, and reports the file the user taps. Tapping a directory or the back entry reloads the
 * list in place through loadDirectory, which also updates currentDir. resolveFile turns a tapped
 * name back into a File relative to currentDir, so both methods rely on that shared state. Tapping
 * a plain file calls the listener, if one is set, and closes the dialog.
 */
package com.meldelor.stockgestionmagic.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileChooserDialog {

    public interface FileSelectListener {
        public void onFileSelected(File file);
    }

    private FileSelectListener listener;
    private Dialog dialog;
    private ListView listView;

    private File currentDir;

    private final Activity activity;

    /**
     * Lowercase name suffix that plain files must end with; null shows every readable file. It is
     * read only while loadDirectory builds a list, so a change takes effect from the next
     * directory load.
     */
    private String filter = null;

    public FileChooserDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        listView = new ListView(activity);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                String fileChosen = (String) listView.getItemAtPosition(which);
                File chosenFile = resolveFile(fileChosen);

                if (chosenFile.isDirectory()) {
                    loadDirectory(chosenFile);
                } else {
                    // Without a listener the dialog still closes, so the selection is simply
                    // dropped.
                    if (listener != null)
                        listener.onFileSelected(chosenFile);
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(listView);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The first listing is built here, before any filter can be set through setFilter.
        loadDirectory(Environment.getExternalStorageDirectory());
    }

    private void loadDirectory(File dirToLoad) {
        currentDir = dirToLoad;

        if (dirToLoad.exists()) {
            FileFilter directoryFilter = new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory() && file.canRead();
                }
            };
            // Accepts only readable non-directories whose lowercase name ends with the filter, so
            // with the filter ".csv" a file named DATA.CSV matches.
            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File file) {
                    if (!file.isDirectory()) {
                        if (!file.canRead()) {
                            return false;
                        } else if (filter == null) {
                            return true;
                        } else {
                            return file.getName().toLowerCase().endsWith(filter);
                        }
                    } else {
                        return false;
                    }
                }
            };

            File[] subdirs = dirToLoad.listFiles(directoryFilter);
            File[] files = dirToLoad.listFiles(fileFilter);
            // listFiles gives null for a directory the app cannot read; it is then shown empty.
            if (subdirs == null) subdirs = new File[0];
            if (files == null) files = new File[0];
            File parent = dirToLoad.getParentFile();

            String[] names;

            int i = 0;

            // when a parent exists, the first entry navigates back up
            if (parent == null) {
                names = new String[subdirs.length + files.length];
            } else{
                // Example: with a parent, 2 readable subdirectories and 3 matching files the array
                // has 6 slots: the back entry at 0, subdirectories at 1 and 2, files at 3 to 5.
                names = new String[subdirs.length + files.length + 1];
                names[0] = "<---- retour";
                ++i;
            }

            // Sorting each array separately keeps every directory ahead of every file in the list.
            Arrays.sort(subdirs);
            Arrays.sort(files);

            for (File item : subdirs )	{
                names[i++] = item.getName();
            }
            for (File item : files) {
                names[i++] = item.getName();
            }

            dialog.setTitle(currentDir.getPath());

            listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.file_chooser_item, names) {
                @Override
                public View getView(int pos, View view, ViewGroup parent) {
                    // Forces one line per entry so long names do not wrap.
                    view = super.getView(pos, view, parent);
                    ((TextView) view).setSingleLine(true);
                    return view;
                }
            });
        }
    }

    private File resolveFile(String fileChosen)  {
        // Matches the label written at index 0 in loadDirectory; both strings must stay identical
        // for the back entry to work.
        if(fileChosen.equals("<---- retour")) {
            return currentDir.getParentFile();
        } else {
            return new File(currentDir, fileChosen);
        }
    }

    public FileChooserDialog setListener(FileSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? null : filter.toLowerCase();
    }

}
