/*
 * Shows a list of image paths as zoomable pages in a ViewPager. instantiateItem inflates one page
 * per position, starts a Glide load with a spinner, and wires tap, double-tap and long-press
 * handling. Every page shares one popup built in the constructor and one Bitmap field. A long
 * press copies the pressed page's drawing cache into that field and opens the popup. The popup's
 * save button then writes that bitmap as a JPEG into the app's code folder and registers it with
 * the gallery, so saving depends on a long press having happened first.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.utils.Bimp;
import com.evdelia.msmkapp_member.utils.LocalDisplay;

import java.io.File;
import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *  大图浏览适配器，长按可保存图片
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Image sources handed to Glide; a null list makes getCount report zero pages.
     */
    private List<String> paths;

    private Context context;

    /**
     * One popup reused by every page, so only one save menu exists for the whole pager.
     */
    private PopupWindows pop;
    /**
     * Holds the bitmap captured by the most recent long press on any page; saveCodeBitmap reads
     * it, so the last page pressed decides what gets saved.
     */
    private Bitmap bm;

    public ImagePagerAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
        pop = new PopupWindows(context);
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, container, false);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.item_photo_img);
        // The attacher is cast out of the view so the custom double-tap listener below can read
        // and set its scale and forward taps to its own listeners.
        final PhotoViewAttacher photoViewAttacher = (PhotoViewAttacher) imageView.getIPhotoViewImplementation();
        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            public boolean onSingleTapConfirmed(MotionEvent e) {
                boolean handled = false;
                if (photoViewAttacher != null) {
                    ImageView imageView=photoViewAttacher.getImageView();
                    if (photoViewAttacher.getOnPhotoTapListener() != null) {
                        final RectF displayRect = photoViewAttacher.getDisplayRect();
                        if (null != displayRect) {
                            final float x = e.getX(), y = e.getY();
                            if (displayRect.contains(x, y)) {
                                // Converts the tap into a fraction of the displayed image; for
                                // example, a tap at x 300 in a rect with left 100 and width 400
                                // gives (300-100)/400 = 0.5, the horizontal middle.
                                float xResult = (x - displayRect.left) / displayRect.width();
                                float yResult = (y - displayRect.top) / displayRect.height();
                                photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView,xResult,yResult);
                                // A tap inside the image stops here, so the view-tap listener only
                                // runs for taps outside the image or when no photo-tap listener is
                                // set.
                                return true;
                            }
                        }
                    }
                    if (photoViewAttacher.getOnViewTapListener() != null) {
                        photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
                    }
                }
                // Still false even after the view-tap listener ran.
                return handled;
            }

            public boolean onDoubleTap(MotionEvent ev) {
                boolean handled = true;
                if (photoViewAttacher == null) {
                    handled = false;
                } else {
                    // An ArrayIndexOutOfBoundsException raised while scaling is caught and
                    // ignored, leaving the scale as it was while the tap is still reported as
                    // handled.
                    try {
                        float scale = photoViewAttacher.getScale();
                        float x = ev.getX();
                        float y = ev.getY();
                        // Toggles zoom: below the medium scale it zooms to medium around the tap
                        // point, otherwise it returns to the minimum scale, so the next double tap
                        // zooms in again.
                        if (scale < photoViewAttacher.getMediumScale()) {
                            photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
                        } else {
                            photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
                return handled;
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_photo_progress);
        // The spinner stays up until the matching image is ready; if the load fails, nothing hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context).load(paths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide apply its default failure handling to the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The spinner is hidden only when the delivered model equals this page's path,
                // read from the list at callback time.
                if (paths.get(position).equals(model)) {
                    progressBar.setVisibility(View.GONE);
                }
                // Returning false lets Glide still put the drawable into the PhotoView.
                return false;
            }
        }).into(imageView);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The drawing cache holds the view as currently drawn, including any zoom, not the
                // source file.
                imageView.setDrawingCacheEnabled(true);
                bm=imageView.getDrawingCache();
                // Defaults to true, so on API 14 and lower the popup gets no offset; above API 14
                // the device is asked whether it has a hardware menu key.
                boolean hasMenuKey = true;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                     hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();// 检查是否有实体菜单键
                }
                if (hasMenuKey) {
                    pop.showAtLocation(imageView, Gravity.BOTTOM, 0,0);
                } else {
                    // Without a menu key, the popup gets a y offset of the screen height minus 150
                    // dp, converted through dp2px.
                    pop.showAtLocation(imageView, Gravity.BOTTOM, 0 ,LocalDisplay.SCREEN_HEIGHT_PIXELS-LocalDisplay.dp2px(150f));
                }
                // Consuming the long press stops it from also being delivered as a click.
                return true;
            }
        });

        return view;
    }
    /**
     * Bottom popup with save and cancel buttons; both dismiss it, and save first writes bm to
     * storage.
     */
    private class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popup_windows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background combined with outside-touchable and focusable lets a tap
            // outside the popup, or the back key, dismiss it.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(view);
            setOutsideTouchable(true);
            setFocusable(true);
            update();
            TextView btSave =(TextView) view.findViewById(R.id.item_popupwindows_Photo);
            TextView btCancel = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
            btSave.setText("保存到手机");
            btSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveCodeBitmap();
                    dismiss();
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
    /**
     * Writes bm as a JPEG into CODE_TEMP_FILE, named from the user's mobile, the current
     * millisecond time and a "code.jpg" suffix, then inserts the same file into the MediaStore
     * image collection. mkdir creates only the last folder level, so the folder's parent must
     * already exist.
     */
    private void saveCodeBitmap() {
        if (!ZSBStoreApplication.CODE_TEMP_FILE.exists()) {// 判断文件夹是否存在
            ZSBStoreApplication.CODE_TEMP_FILE.mkdir();// 如果不存在则创建一个新的文件夹
        }
        String fileName = ZSBStoreApplication.USER.getMobile() + System.currentTimeMillis()
                + "code.jpg";// 给生成的图片定义一个名字
        File file = new File(ZSBStoreApplication.CODE_TEMP_FILE, fileName);// 目标图片文件
        try {
            Bimp.saveBitmapToJPG(bm, file);
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (IOException e) {
            // An IOException from either write shows a failure toast and returns before the scan
            // broadcast and the success toast.
            Toast.makeText(context, "未知错误,保存失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        // 通知相册扫描新文件并刷新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
        // The reported path is the folder plus the file name, which matches the file just written.
        Toast.makeText(context, "保存成功 路径为:"+ZSBStoreApplication.CODE_TEMP_FILE.getAbsolutePath()+"/"+fileName,
                Toast.LENGTH_SHORT).show();
    }
}
