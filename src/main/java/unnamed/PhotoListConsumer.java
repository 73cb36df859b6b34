package unnamed;

import java.util.List;
import java.util.function.Consumer;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

/**
 * Receives the photos read from the local favorites table (TaskRunnable mode 18, delivered on the
 * main thread by mode 17) and shows them in the fragment's grid.
 */
public final class PhotoListConsumer implements Consumer<List<MyPagePhoto>> {
    public final FavoritesFragment fragment;

    public PhotoListConsumer(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(List<MyPagePhoto> photos) {
        // The local rows only stand in until the server's first page (UiTask 5) has arrived; a
        // grid that page filled is not wiped here.
        if (!fragment.photoList.isEmpty() || fragment.pending) {
            return;
        }
        // The adapter holds photoList itself, so refilling it and notifying is enough.
        fragment.photoList.clear();
        fragment.photoList.addAll(photos);
        fragment.photoAdapter.notifyDataSetChanged();
    }
}
