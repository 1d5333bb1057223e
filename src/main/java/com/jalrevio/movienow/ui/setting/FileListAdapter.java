/*
 * Shows a browsable file list built from two parallel lists, names and paths, read at the same
 * index. getView reuses row views through a holder kept in the view's tag. Entries named "b1" and
 * "b2" become navigation rows with fixed labels and back icons. Every other entry shows its file
 * name with a folder or file icon.
 */
package com.jalrevio.movienow.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevio.movienow.R;

import java.io.File;
import java.util.List;

class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<String> names;

    private List<String> paths;

    /**
     * The four icons are decoded once in the constructor, and every row shares them instead of
     * decoding per bind.
     */
    private Bitmap backIcon;
    private Bitmap backUpIcon;
    private Bitmap folderIcon;
    private Bitmap fileIcon;

    public FileListAdapter(Context context, List<String> names, List<String> paths) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.paths = paths;

        backIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_back);
        backUpIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_back02);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fodler);
        fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);
    }

    public int getCount() {
        return names.size();
    }

    /**
     * Returns the entry's name, not its path, so a caller that needs the path must index paths
     * itself.
     */
    public Object getItem(int position) {
        return names.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder = null;
        // A row is inflated only when no recycled view is offered, and the holder stored as the
        // tag spares later binds the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_item, null);
            holder = new FileViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        // Built for every row, marker rows included, so paths must have an entry at every index
        // that names has.
        File file = new File(paths.get(position));

        if (names.get(position).equals("b1")) {
            holder.nameText.setText("返回根目录..");
            holder.iconView.setImageBitmap(backIcon);
        }
        else if (names.get(position).equals("b2")) {
            holder.nameText.setText("返回上一层..");
            holder.iconView.setImageBitmap(backUpIcon);
        }
        else {
            holder.nameText.setText(file.getName());
            // The filesystem is checked on each bind, and a path that no longer exists also
            // reports false, so it gets the file icon.
            if (file.isDirectory()) {
                holder.iconView.setImageBitmap(folderIcon);
            } else {
                holder.iconView.setImageBitmap(fileIcon);
            }
        }

        return convertView;
    }

    private class FileViewHolder {
        TextView nameText;
        ImageView iconView;
    }
}
