/*
 * Bottom-sheet dialog offering to save the current image or cancel. It spans the screen width
 * along the bottom and plays a slide-in animation each time it starts. Tapping save, when a
 * network is available, looks up the image's cached file on a background thread, reports the click
 * and closes the dialog. The result comes back through a WeakHandler, and a found file triggers a
 * confirmation toast and an insert into the gallery. setImageUrl and setCommData should be called
 * before save is tapped, since both are read then.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.io.File;

/**
 * Description: 长按保存图片按钮
 */
public class ImageOperationDialog extends Dialog implements View.OnClickListener {

    private View container;
    private String imageUrl;
    private SceneCommData commData;
    private WeakHandler handler;
    // The handler keeps its target only weakly, so the dialog holds the target itself.
    private WeakHandler.IWeakHandleMsg handlerTarget;

    public ImageOperationDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and click wiring are set up before super.onCreate is called.
        setContentView(R.layout.newssdk_dialog_image_operation);
        initViews();
        setCanceledOnTouchOutside(true);


        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        container = findViewById(R.id.operation_container);
        findViewById(R.id.operation_saveimage).setOnClickListener(this);
        findViewById(R.id.operation_cancel).setOnClickListener(this);
        handlerTarget = new WeakHandler.IWeakHandleMsg() {
            @Override
            public void handleMsg(Message msg) {
                try {
                    // what is 1 when the cached file was found and 0 otherwise; only the found
                    // case shows the toast and adds the file to the gallery, and the other is
                    // ignored.
                    if (msg.what > 0) {
                        Toast.makeText(getContext(), "已保存至sd卡360/images文件夹下", Toast.LENGTH_SHORT).show();
                        Object obj = msg.obj;
                        if (obj != null && obj instanceof File) {
                            File imageFile = (File) obj;
                            AsyncTaskHelper.insertImageToGallery(getContext(), imageFile.getAbsolutePath(), imageFile.getName());
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        handler = new WeakHandler(handlerTarget);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replayed on every start; fill before and after hold the container at the animation's
        // first and last frames, and the duration set here replaces the one from the resource.
        AnimationSet animSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.newssdk_ani_bottom_in);
        animSet.setFillAfter(true);
        animSet.setFillBefore(true);
        animSet.setDuration(500);
        container.startAnimation(animSet);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operation_cancel) {
            dismiss();
        } else if (v.getId() == R.id.operation_saveimage) {
            // Without a network the save is skipped with an error toast; the dialog closes in both
            // cases.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                saveImage();
                ReportHelper.reportSceneClickFull(getContext(), commData
                        , "pic_save", "p_detail", SdkConst.getOpenApiUrl(), imageUrl, "");

            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.video_error_net)
                        , Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
    }

    private void saveImage() {
        // An empty or unset URL does nothing; the URL is copied to a final local for use inside
        // the thread.
        if (!TextUtils.isEmpty(imageUrl)) {
            final String url = imageUrl;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file lookup runs off the calling thread and only sends a message back,
                    // leaving the toast and gallery work to the handler.
                    File file = ImageUtils.getCachedImageFile(url);
                    if (file != null && file.exists()) {
                        Message m = handler.obtainMessage(1);
                        m.obj = file;
                        m.sendToTarget();
                    } else {
                        handler.obtainMessage(0).sendToTarget();
                    }
                }
            });
            thread.start();
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCommData(SceneCommData commData) {
        this.commData = commData;
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show, making the window span the screen width
        // and sit at the bottom.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = DensityUtils.getScreenWidth(getContext());
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);
    }
}
