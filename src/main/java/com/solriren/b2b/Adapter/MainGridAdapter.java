/*
 * Binds each lesson cell of a grid: a progress badge picked from the finish count against the
 * total, the lesson name, the lesson image, a background and a circular friend picture, all loaded
 * through one Glide request manager. Each getView call stores the holder of the cell being bound
 * in the viewHolder field, and setProperties reads that field, so setProperties only makes sense
 * during that same getView call. Two service codes read from preferences decide whether a cell is
 * drawn in full color or grayed. recycle walks the weakly held cells this adapter inflated.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.Info.MainInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MainGridAdapter extends ArrayAdapter<Object> {

    /**
     * Same list the superclass was built with; getView indexes into it by position.
     */
    private ArrayList<MainInfo> items;
    public LayoutInflater inflater = null;
    /**
     * Holder of the cell currently being bound, shared with setProperties instead of being passed
     * to it.
     */
    private ViewHolder viewHolder;
    /**
     * Gets one weak entry per inflated cell, added only on inflate, so a recycled cell is never
     * listed twice.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public MainGridAdapter(Context context, int textViewResourceId, ArrayList items,
                           LayoutInflater inflater) {
        super(context, textViewResourceId, items);
        this.inflater = inflater;
        this.items = items;
    }
    /**
     * Field initializers run after super(), so getContext() already returns the constructor's
     * context here.
     */
    private RequestManager mGlideRequestManager = Glide.with(getContext());
    public void recycle()
    {
        Iterator<WeakReference<View>> it = mRecycleList.iterator();
        while ( it.hasNext() )
        {
            // The referent may already have been collected, in which case get() returns null.
            View view = it.next().get();
            RecycleUtils.recursiveRecycle(view);
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final MainInfo p = items.get(position);

        if (v == null) {
            viewHolder = new ViewHolder();
            // Only a fresh inflate builds a holder; a recycled convertView brings its holder back
            // through its tag.
            v = inflater.inflate(R.layout.grid_item_theme, null);
            AutoLayout.setView(v);

            viewHolder.iconBackground = (ImageView) v
                    .findViewById(R.id.iconBackground);
            viewHolder.lessonImgView = (ImageView) v.findViewById(R.id.lesson_imgview);
            viewHolder.finishImgView=(ImageView)v.findViewById(R.id.isfinish_img);
            viewHolder.friendsIcon = (ImageView) v.findViewById(R.id.friendsIcon);
            viewHolder.lessonName=(TextView)v.findViewById(R.id.lesson_name);
            mRecycleList.add(new WeakReference<View>(v));
            v.setTag(viewHolder);

        }
        else
        {
            viewHolder=(ViewHolder)v.getTag();
        }
        if (p != null) {
            // A total below four picks the thirds badges, otherwise the quarters badges. Every
            // branch sets visibility as well as the background, so a recycled cell never keeps the
            // badge of its previous item.
            if(p.getTotalCount()<4)
            {
                if(p.getFinishProgress() == 0)
                {
                    viewHolder.finishImgView.setVisibility(View.INVISIBLE);
                }
                else if (p.getFinishProgress() == 1) {
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_1_3);
                }
                else if (p.getFinishProgress() == 2) {
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_2_3);
                }
                else{
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_com);
                }
            }
            else {
                // For example, a total of 5 with progress 3 shows progress_3_4, and progress 4 or
                // more shows progress_com.
                if(p.getFinishProgress() == 0)
                {
                    viewHolder.finishImgView.setVisibility(View.INVISIBLE);
                }
                else if (p.getFinishProgress() == 1) {
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_1_4);
                }
                else if (p.getFinishProgress() == 2) {
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_2_4);
                }
                else if (p.getFinishProgress() == 3) {
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_3_4);
                }
                else {
                    viewHolder.finishImgView.setVisibility(View.VISIBLE);
                    viewHolder.finishImgView.setBackgroundResource(R.drawable.progress_com);
                }
            }
            viewHolder.lessonName.setText(p.getLessonName());

            String userServiceCode = PreferenceItemFactory.getUserServiceCode(getContext());
            String serviceCode = PreferenceItemFactory.getServiceCode(getContext());
            // Full color when the user code is ALL, or when it is non-empty and equals the current
            // service code. An empty user code never passes the second test, so it falls through
            // to the per-item check.
            if(PreferenceItemFactory.ALL.equals(userServiceCode) || (serviceCode.equals(userServiceCode) && !userServiceCode.equals(""))) {
                setProperties();
            }
            else{
                // Only items whose isUnLock() returns true are grayed and get the gray background;
                // the others get the regular look.
                if(p.isUnLock()){
                    setGrayScale(viewHolder.lessonImgView);
                    mGlideRequestManager.load(R.drawable.main_bg_gray).override(300, 300).into(viewHolder.iconBackground);
                }
                else {
                    setProperties();
                }
            }
            // The lesson image is loaded in every branch, decoded at 300 by 300 pixels by
            // override.
            mGlideRequestManager.load(p.getImgUrl())
                    .override(300, 300).into(viewHolder.lessonImgView);

            mGlideRequestManager.load(p.getFriendProfile())
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .override(300, 300)
                    .into(viewHolder.friendsIcon);

            // Setting the listener on each bind replaces the one from the cell's earlier item, so
            // the posted lesson id matches the item now shown.
            viewHolder.friendsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.FRIEND_MEMBER, p.getLessonId()));
                }
            });
        }
        return v;
    }

    class ViewHolder {
        public ImageView lessonImgView;
        public TextView lessonName;
        public ImageView finishImgView;
        public ImageView iconBackground;
        public ImageView friendsIcon;
    }

    /**
     * Clears any gray filter first, because a recycled cell may have been grayed for an earlier
     * item. It then loads the orange background for the EN service code and the cn background for
     * any other code.
     */
    private void setProperties(){
        setColor(viewHolder.lessonImgView);
        String code = PreferenceItemFactory.getServiceCode(getContext());
        if(ServiceCode.EN.equals(code)){
            mGlideRequestManager.load(R.drawable.main_bg_orange).override(300, 300).into(viewHolder.iconBackground);
        }
        else{
            mGlideRequestManager.load(R.drawable.main_bg_cn).override(300, 300).into(viewHolder.iconBackground);
        }
    }

    /**
     * Saturation 0 turns every pixel into its gray level.
     */
    public static void setGrayScale(ImageView v){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }
    /**
     * A null filter restores the image's own colors.
     */
    public static void setColor(ImageView v){
        v.setColorFilter(null);
    }
}
