/*
 * Shows a venue either as a map image with tappable venue locations or, when map mode is off, as a
 * grid of group tiles; choosing a location, tile or floor entry opens a detail pane holding a
 * CommonFragment for that group. onTabSelected resets the views, fills the floor list and starts
 * an asynchronous map load, cancelling the previous one held in pendingLoad. Load results are
 * applied only while view tags still match the requested image guid. showGroup records
 * selectedGuid, which the floor list reads to highlight the current group.
 */
package com.jalrotro.kommander.activity.zk;

import app.helper.ImageCache;
import app.helper.MaybeValue;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.CommonCommandGroup;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.VenueLocation;
import com.jalrotro.kommander.widget.MapImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.command.DeviceSocket;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import logging.Logger;

public class HallMapFragment extends BaseFragment implements FunctionTabCallback {

    @BindView(R.id.map)
    MapImageView mapImage;
    @BindView(R.id.btn_back)
    View btnBack;
    @BindView(R.id.second_frame)
    View content;

    @BindView(R.id.module_image)
    ImageView moduleImageView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    BaseQuickAdapter<CommonCommandGroup, BaseViewHolder> floorAdapter;

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.scroll_view_parent)
    HorizontalScrollView mHorizontalScrollView;
    @BindView(R.id.grid_layout)
    GridLayout mGridLayout;

    /**
     * Current tab; replaced by onTabSelected and read by the map, grid and floor list code.
     */
    private FunctionTab tab;
    /**
     * Guid of the group whose detail is shown; the floor adapter compares each item's guid with it
     * to set the selected state.
     */
    String selectedGuid;
    /**
     * Only the map load subscription is held here; module image loads started by showGroup are not
     * tracked.
     */
    Disposable pendingLoad;
    /**
     * Created by the first showGroup and reused afterwards.
     */
    CommonFragment commonFragment;
    /**
     * Passed to CommonFragment as its connection on every showGroup; map loads take the socket
     * from the activity instead.
     */
    public DeviceSocket wsClient;


    private void scrollToPosition(int i) {
        recyclerView.scrollToPosition(i);
    }

    /**
     * Linear search for the group whose guid equals the venue's; when none matches, nothing
     * changes.
     */
    private void onVenueSelected(VenueLocation venue) {
        String venueGuid = venue.getVenueGuid();
        for (int i = 0; i < tab.getCommandGroups().size(); i++) {
            CommonCommandGroup item = tab.getCommandGroups().get(i);
            if (venueGuid.equals(item.getGuid())) {
                mapImage.setVisibility(View.INVISIBLE);
                selectedGuid = venueGuid;
                setMapVisible(false);
                int position = i;
                // Index i is also the floor list position, because onTabSelected filled that list
                // from the same getCommandGroups list.
                recyclerView.postDelayed(() -> scrollToPosition(position), 200);
                showGroup(item);
                break;
            }
        }
    }

    /**
     * Takes the path string from the socket reply, saves it through ImageCache under the guid and
     * emits the resulting bitmap.
     */
    private static ObservableSource loadCachedBitmap(String guid, MaybeValue value) {
        String path = (String) value.get();
        return Observable.just(ImageCache.getInstance().saveVenueMapImage(guid, path));
    }

    /**
     * Gives the inner scroll view a minimum size equal to the outer view's content area, e.g. 800
     * measured wide with 16 padding on each side gives 768. Needs measured sizes, so it is reached
     * through the post in showImageFallback.
     */
    private void adjustScrollViewSize() {
        mScrollView.setMinimumWidth(mHorizontalScrollView.getMeasuredWidth() - mHorizontalScrollView.getPaddingLeft() - mHorizontalScrollView.getPaddingRight());
        mScrollView.setMinimumHeight(mHorizontalScrollView.getMeasuredHeight() - mHorizontalScrollView.getPaddingTop() - mHorizontalScrollView.getPaddingBottom());
        Logger.log(mScrollView.getMinimumWidth(), mScrollView.getMinimumHeight());
        renderGroups();
    }

    /**
     * Centers the grid on each axis where it is smaller than the scroll view's minimum size: a
     * 500-wide grid against a 768 minimum gets CENTER_HORIZONTAL. A larger grid keeps gravity 0
     * and sits at the top left, reached by scrolling.
     */
    private void centerGrid() {
        Logger.log(mGridLayout.getWidth(), mScrollView.getMinimumWidth());
        int gravity = 0;
        if (mGridLayout.getWidth() < mScrollView.getMinimumWidth()) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if (mGridLayout.getHeight() < mScrollView.getMinimumHeight()) {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGridLayout.getLayoutParams();
        layoutParams.gravity = gravity;
        mGridLayout.setLayoutParams(layoutParams);
    }

    private void scrollToView(View view) {
        // A tile's index in the grid equals its floor list position, since renderGroups adds tiles
        // in command-group order.
        int position = mGridLayout.indexOfChild(view);

        recyclerView.scrollToPosition(position);
    }

    private void onGroupClicked(View view, CommonCommandGroup item, View v) {
        setMapVisible(false);
        recyclerView.postDelayed(() -> scrollToView(view), 200);
        showGroup(item);
    }

    private void setModuleImage(CommonCommandGroup item, Bitmap bitmap) {
        // The tag check drops a bitmap from an earlier showGroup that finishes after a newer group
        // set a different tag.
        if (item.getImageGuid().equals(moduleImageView.getTag())) {
            moduleImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Module image errors are dropped; the image stays cleared, as showGroup set it to null before
     * loading.
     */
    private static void ignoreError(Throwable throwable) {
    }

    private void centerRecyclerPadding() {
        // Padding is computed only when every item is laid out as a child, so widths can be
        // summed. For a 1000-wide list whose items total 600, each side gets 200; when content is
        // wider, the zero padding from onTabSelected stays.
        if (recyclerView.getChildCount() == floorAdapter.getItemCount()) {
            int contentWidth = 0;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View item = recyclerView.getChildAt(i);
                contentWidth += item.getWidth();
            }
            if (recyclerView.getWidth() > contentWidth) {
                recyclerView.setPadding((recyclerView.getWidth() - contentWidth) / 2, 0, (recyclerView.getWidth() - contentWidth) / 2, 0);
            }
        }
    }

    private void onMapLoaded(FunctionTab tab, Map<String, String> groupMap, Bitmap value) {
        // Skips results for a map whose guid no longer matches the tag set by the latest
        // onTabSelected.
        if (tab.getMapImageGuid() != null && tab.getMapImageGuid().equals(mapImage.getTag())) {
            showMap(value, groupMap);
        }
    }

    private void onMapLoadError(FunctionTab tab, Map<String, String> groupMap, Throwable throwable) {
        if (tab.getMapImageGuid() != null && tab.getMapImageGuid().equals(mapImage.getTag())) {
            // A failed load still shows the map, with a placeholder image, so venue locations
            // remain tappable.
            showMap(null, groupMap);
        }
        Logger.log(throwable);
    }

    private Observable<Bitmap> loadMapBitmap(String guid) {
        Bitmap cache = ImageCache.getInstance().getVenueMapBitmap(guid);
        // Lookup order is the cache, then the bundled demo asset, then a socket request with
        // timeout 3. The cast requires getActivity() to be a MainKapolloActivity.
        if (cache == null) {
            // wait kapollo image
            DeviceSocket wsClient = ((MainKapolloActivity) getActivity()).getWsClient();
            if (wsClient.demoMode) {
                String path = DeviceSocket.readAsset("kapollo/map/" + guid);
                return Observable.just(ImageCache.getInstance().saveVenueMapImage(guid, path));
            }
            // The socket reply carries a path, which loadCachedBitmap saves through ImageCache
            // under this guid before emitting the bitmap.
            return wsClient.requestAsyncClass(KapolloMsg.getVenueMapImage(guid).timeout(3), String.class).flatMap(path -> loadCachedBitmap(guid, path));
        } else {
            return Observable.just(cache);
        }
    }

    private void showMap(Bitmap bitmap, Map<String, String> groupMap) {
        // A null bitmap becomes a blank 100x100 ARGB_8888 one, so the map view still receives the
        // venue locations and group names.
        if (bitmap == null) bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mHorizontalScrollView.setVisibility(View.GONE);
        mapImage.setMapImage(bitmap, tab.getVenueLocations(), groupMap);
    }

    private void showImageFallback() {
        // Posted so adjustScrollViewSize reads sizes measured after layout rather than zeros.
        mGridLayout.post(() -> {
            adjustScrollViewSize();
        });
    }

    public static HallMapFragment newInstance(FunctionTab tab) {
        HallMapFragment fragment = new HallMapFragment();
        fragment.tab = tab;
        return fragment;
    }

    /**
     * Columns come from getnLineDisplay, defaulting to 6 below 1. The compact tile layout is used
     * only with more than 3 columns and more than 3 groups: 4 columns and 5 groups pick
     * item_zk_general, 6 columns and 2 groups pick item_zk_general_big. The map is cleared too,
     * since the grid replaces it.
     */
    private void renderGroups() {
        mGridLayout.removeAllViews();
        mapImage.clear();
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        int columnCount = tab.getnLineDisplay();
        if (columnCount < 1) columnCount = 6;
        mGridLayout.setColumnCount(columnCount);
        List<CommonCommandGroup> commandGroups = tab.getCommandGroups();

        int layoutId = columnCount > 3 && commandGroups.size() > 3 ? R.layout.item_zk_general : R.layout.item_zk_general_big;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (CommonCommandGroup group : commandGroups) {
            View view = inflater.inflate(layoutId, mGridLayout, false);
            ((TextView) view.findViewById(R.id.title)).setText(group.getGroupName());
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            view.setOnClickListener(v -> onGroupClicked(view, group, v));
            mGridLayout.addView(view);
        }
        // Centering runs after the new tiles are laid out, so centerGrid sees their real size.
        mGridLayout.post(() -> {
            centerGrid();
        });
    }

    private void showGroup(CommonCommandGroup item) {
        selectedGuid = item.getGuid();
        // The "" payload makes the adapter call the payload overload of convert, which only
        // updates the selected state without resetting the title text.
        floorAdapter.notifyItemRangeChanged(0, floorAdapter.getItemCount(), "");
        if (TextUtils.isEmpty(item.getImageGuid())) {
            moduleImageView.setVisibility(View.GONE);
        } else {
            moduleImageView.setVisibility(View.VISIBLE);
            // The old image is cleared and the tag set before the load starts, so setModuleImage
            // can recognise and drop stale results.
            moduleImageView.setImageBitmap(null);
            moduleImageView.setTag(item.getImageGuid());
            loadMapBitmap(item.getImageGuid()).subscribe(value -> setModuleImage(item, value)
                    , HallMapFragment::ignoreError);
        }
        // Builds a tab of module type 8 from the group's settings and commands; its guid is the
        // group name, not the group guid.
        FunctionTab vTab = new FunctionTab();
        vTab.setModuleType(8);
        vTab.setLineMaxNum(item.getLineMaxNum());
        vTab.setOrientation(item.getOrientation());
        vTab.setModuleName(tab.getModuleName());
        vTab.setCommandGroups(item.getCommandGroups());
        vTab.setGuid(item.getGroupName());
        // The first call adds CommonFragment into R.id.content; later calls reuse it and only
        // refresh its tab. The connection is set again in both branches.
        if (commonFragment == null) {
            commonFragment = CommonFragment.newInstance(vTab);
            commonFragment.connection = wsClient;
            getChildFragmentManager().beginTransaction().replace(R.id.content, commonFragment).commit();
        } else {
            commonFragment.connection = wsClient;
            commonFragment.setFunctionTabAndRefresh(vTab);
        }

    }

    /**
     * Showing the map hides the detail pane and shows the grid only when no map image is loaded,
     * which is the grid fallback case. Hiding it shows the detail pane and hides both the map and
     * the grid.
     */
    private void setMapVisible(boolean show) {
        if (show) {
            content.setVisibility(View.INVISIBLE);
            mapImage.setVisibility(View.VISIBLE);
            mHorizontalScrollView.setVisibility(mapImage.isImageLoaded() ? View.GONE : View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            mapImage.setVisibility(View.INVISIBLE);
            mHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_hall_map;
    }

    @Override
    public void initViews() {
        super.initViews();

        // The adapter must exist before onTabSelected below, which calls floorAdapter.setList.
        floorAdapter = new BaseQuickAdapter<CommonCommandGroup, BaseViewHolder>(R.layout.item_map_floor) {
            @Override
            protected void convert(BaseViewHolder helper, CommonCommandGroup item, List<?> payloads) {
                helper.getView(R.id.title).setSelected(null != selectedGuid && selectedGuid.equals(item.getGuid()));
            }

            @Override
            protected void convert(BaseViewHolder helper, CommonCommandGroup item) {
                helper.setText(R.id.title, item.getGroupName());
                helper.getView(R.id.title).setSelected(null != selectedGuid && selectedGuid.equals(item.getGuid()));
            }
        };
        recyclerView.setAdapter(floorAdapter);
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Clicks on an item's title view arrive through onItemChildClick and open that group.
        floorAdapter.addChildClickViewIds(R.id.title);

        floorAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                showGroup(floorAdapter.getItem(position));
            }
        });

        // Renders the tab passed to newInstance; the map click listener is attached afterwards.
        onTabSelected(tab);

        mapImage.setOnItemClickListener(this::onVenueSelected);
    }

    @Override
    public void onTabSelected(FunctionTab tab) {
        // Cancels a load still running for the previous tab before starting a new one.
        if (null != pendingLoad && !pendingLoad.isDisposed()) {
            pendingLoad.dispose();
        }
        this.tab = tab;
        setMapVisible(true);
        // Resets padding so centerRecyclerPadding measures the new list from zero.
        recyclerView.setPadding(0, 0, 0, 0);
        floorAdapter.setList(tab.getCommandGroups());
        recyclerView.post(this::centerRecyclerPadding);

        mapImage.setTag(tab.getMapImageGuid());
        mapImage.clear();

        // A null map mode counts as map mode; only an explicit false selects the grid.
        if (tab.getbIsMapMode() == null || tab.getbIsMapMode()) {
            mGridLayout.removeAllViews();
            Map<String, String> groupMap = new HashMap<>();
            for (CommonCommandGroup group : tab.getCommandGroups()) {
                groupMap.put(group.getGuid(), group.getGroupName());
            }
            pendingLoad = loadMapBitmap(tab.getMapImageGuid())
                    .subscribe(bitmap -> onMapLoaded(tab, groupMap, bitmap),
                            throwable -> onMapLoadError(tab, groupMap, throwable));
        } else {
            showImageFallback();
        }
    }

    @OnClick(R.id.btn_back)
    void back() {
        setMapVisible(true);
    }

    @Override
    public void onTabUpdated(FunctionTab tab) {
        TabBinder.applyTab(this, tab);
    }
}
