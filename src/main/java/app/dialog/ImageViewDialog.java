/*
 * Shows a plant photo full screen with pinch zoom, step rotation and an optional author credit
 * link. The rotation field holds the accumulated angle, which both rotate buttons read and change,
 * so each press animates on from where the last one stopped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.AnimationHelper;
import app.PlantDateUtils;

import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.lorsalin.Dewdrop.R;

public class ImageViewDialog extends Dialog {

    private final AnimationHelper styler = new AnimationHelper();
    private int rotation = 0;

    public ImageViewDialog(final Context context, String name, String photo_author_html, String photo_auhor_link) {
        super(context, R.style.ImageView);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_view_dialog);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final TouchImageView imageView = findViewById(R.id.image_full);
        // Caps the zoom of the photo at a scale of 20.
        imageView.setMaxScale(20);

        //Вращение по часовой стрелке
        findViewById(R.id.button_cw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old angle is passed before += runs, so the animation goes from the current
                // angle to 90 more: 0 to 90, then 90 to 180. The value is never wrapped, so four
                // presses leave 360.
                styler.rotate(imageView, rotation, rotation += 90);
            }
        });

        //Вращение против часовой стрелки
        findViewById(R.id.button_ccw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pattern runs in the other direction: from 90, a press animates 90 to 0,
                // and further presses go negative.
                styler.rotate(imageView, rotation, rotation -= 90);
            }
        });

        //Ставим картинку растения
        PlantDateUtils.loadPlantImageUnsized(name, photo_author_html, imageView, false);
        styler.pulse(imageView);

        TextView photo_auhor_id = findViewById(R.id.photo_auhor_link);
        photo_auhor_id.setMovementMethod(LinkMovementMethod.getInstance());
        if (photo_auhor_link != null) {
            photo_auhor_id.setText(Html.fromHtml(photo_auhor_link));
        }

        // When photo_author_html has text, the link line is hidden even if a link was set above.
        if (!TextUtils.isEmpty(photo_author_html)) {
            photo_auhor_id.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
