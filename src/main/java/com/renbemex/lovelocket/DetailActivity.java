/*
 * Lets the user place two cropped gallery photos into a chosen locket frame, apply an image effect
 * to the composed picture, and save, share or set it as the wallpaper. onCreate shows the frame
 * chosen by the "pos" extra and moves the two placeholder views to frame-specific spots. Tapping a
 * placeholder launches a gallery pick; onActivityResult decodes and scales the photo and opens the
 * crop view; the crop button hands the cropped bitmap to the PhotoSortrView at that placeholder's
 * screen position and hides the placeholder. A hidden placeholder marks a filled slot, and
 * effects, save and wallpaper are refused until both are hidden. screenBitmap caches a capture of
 * the content view, effectBitmap holds the decoded photo or later the effect result, and
 * effectApplied decides whether save, share and wallpaper use effectBitmap or a capture.
 */
package com.renbemex.lovelocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.util.AppPrefs;
import com.app.util.Lockets;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdView;
import com.renbemex.lovelocket.playstore.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class DetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shows the frame resource chosen in onCreate, and after any effect it shows the effect result
	 * instead.
	 */
	ImageView userImage;
	/**
	 * Created once in onCreate and reused by every effect: shown before processing and dismissed
	 * after, both posted to the UI thread.
	 */
	ProgressDialog progressDialog;
	/**
	 * Placeholder for the first photo slot. Visibility GONE means the slot has been filled, and
	 * the checks that gate effects, save and wallpaper read exactly that.
	 */
	ImageView addImage1;
	/**
	 * Placeholder for the second photo slot, with the same GONE-means-filled rule as the first.
	 */
	ImageView addImage2;
	/**
	 * URI of the last gallery pick. The request 2 branch resolves it to a path again, so it must
	 * have been set by an earlier pick.
	 */
	Uri selectedUri;
	/**
	 * Crop view shown by showCropView. Its aspect ratio is fixed to square in onCreate.
	 */
	CropImageView cropImageView;
	/**
	 * Holds the placed photos at their placeholder positions; undo removes the most recent one.
	 */
	private PhotoSortrView photoSortrView;
	int[] angles = {0,90,180,270,360};

	int angleIndex = 0;
	/**
	 * Index into Lockets.images taken from the "pos" extra, so it must be a valid index. It also
	 * selects the placeholder margin set in onCreate.
	 */
	int position;
	int currentPattern;
	EffectProcessor effectProcessor;
	/**
	 * Holds the decoded and scaled pick while it is being cropped, and later the effect result
	 * that save, share and wallpaper use once effectApplied is true.
	 */
	Bitmap effectBitmap = null;
	/**
	 * Capture of the content view from captureLayout. It is the view's own drawing cache, and
	 * getCurrentBitmap keeps returning it until a new pick clears it.
	 */
	Bitmap screenBitmap = null;

	/**
	 * Records which slot the current pick and crop fill. It is set before the gallery opens, then
	 * read by the crop button and by undo.
	 */
	boolean pickingFirstImage;
	/**
	 * Set to true by every effect and never reset anywhere in this class, so undo stays refused
	 * from the first effect on.
	 */
	boolean effectApplied;

	/**
	 * Assigned only in captureLayout. screenBitmap becomes non-null only there too, so the null
	 * check on screenBitmap in onActivityResult guards the destroyDrawingCache call on this view.
	 */
	View contentLayout;

	ArrayList<Point> points = new ArrayList<Point>();


	String highlightColor = "#ffE4FB20";
	boolean flagP = false;

	int counterQ = 0;
	int counterR = 0;






	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The platform requires window features to be requested before setContentView; calling it
		// after setContentView throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);

		progressDialog = new ProgressDialog(DetailActivity.this);
		progressDialog.setMessage("Please wait...");

		userImage = findViewById(R.id.img_user);
		addImage1 = findViewById(R.id.img_add1);
		addImage2 = findViewById(R.id.img_add2);


		// Without extras, position keeps its default 0 and the first frame is shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			position = extras.getInt("pos");
			currentPattern = extras.getInt("current_pattern");
		}

		// Lockets.images is an array, so a position outside its range throws here before any view
		// is wired.
		int resid = Lockets.images[position];
		userImage.setImageResource(resid);

		AdView adView= this.findViewById(R.id.adView);
		LinearLayout adContainer = this.findViewById(R.id.AdContainer1);
		// Ad loading is delegated to the application object, which receives both the view and its
		// container.
		LoveLocketApplication.getInstance().loadAd(adView, adContainer);

		findViewById(R.id.img_share).setOnClickListener(this);
		findViewById(R.id.img_remove_selection).setOnClickListener(this);
		findViewById(R.id.img_done).setOnClickListener(this);
		findViewById(R.id.img_wallpaper).setOnClickListener(this);
		findViewById(R.id.img_effect).setOnClickListener(this);
		findViewById(R.id.img_save).setOnClickListener(this);

		addImage1.setOnClickListener(this);
		addImage2.setOnClickListener(this);

		cropImageView = findViewById(R.id.CropImageView);
		// Equal ratio values keep the crop window square.
		cropImageView.setAspectRatio(10,10);

		findViewById(R.id.img_effect_1).setOnClickListener(this);
		findViewById(R.id.img_effect_2).setOnClickListener(this);
		findViewById(R.id.img_effect_3).setOnClickListener(this);
		findViewById(R.id.img_effect_4).setOnClickListener(this);
		findViewById(R.id.img_effect_5).setOnClickListener(this);
		findViewById(R.id.img_effect_6).setOnClickListener(this);
		findViewById(R.id.img_effect_7).setOnClickListener(this);
		findViewById(R.id.img_effect_8).setOnClickListener(this);
		findViewById(R.id.img_effect_9).setOnClickListener(this);
		findViewById(R.id.Button_crop).setOnClickListener(this);
		findViewById(R.id.Button_cancel).setOnClickListener(this);


		// One processor serves every effect case. It is called from the worker threads that the
		// effect cases start.
		effectProcessor  = new EffectProcessor();

		effectApplied = false;

		photoSortrView = findViewById(R.id.photosortr);

		// Position ranges pick one of four dimension sets for both placeholders. 0–6 use set 1,
		// 7–12 set 2, 13–18 set 3, 19–24 set 4, and 25–31 reuse set 1. Above 31 the placeholders
		// keep the layout's own placement. Example: position 15 fails the two earlier tests and
		// passes the third (15 <= 18), so set 3 applies. Each branch copies the current params,
		// sets left and top margins from the dimension values (pixels truncated to int), and
		// installs them as RelativeLayout params.
		if(position <=6)
		{
			ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(addImage1.getLayoutParams());
			margins.setMargins((int)getResources().getDimension(R.dimen.detail_img1_margin_left_1), (int)getResources().getDimension(R.dimen.detail_img1_margin_top_1), 0, 0);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(margins);
			addImage1.setLayoutParams(layoutParams1);

			addImage1.setImageResource(R.drawable.add_image);

			ViewGroup.MarginLayoutParams margins2 = new ViewGroup.MarginLayoutParams(addImage2.getLayoutParams());
			margins2.setMargins((int)getResources().getDimension(R.dimen.detail_img2_margin_left_1), (int)getResources().getDimension(R.dimen.detail_img2_margin_top_1), 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(margins2);
			addImage2.setLayoutParams(layoutParams2);

			addImage2.setImageResource(R.drawable.add_image);
		}
		else if(position <=12)
		{
			ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(addImage1.getLayoutParams());
			margins.setMargins((int)getResources().getDimension(R.dimen.detail_img1_margin_left_2), (int)getResources().getDimension(R.dimen.detail_img1_margin_top_2), 0, 0);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(margins);
			addImage1.setLayoutParams(layoutParams1);

			addImage1.setImageResource(R.drawable.add_image);

			ViewGroup.MarginLayoutParams margins2 = new ViewGroup.MarginLayoutParams(addImage2.getLayoutParams());
			margins2.setMargins((int)getResources().getDimension(R.dimen.detail_img2_margin_left_2), (int)getResources().getDimension(R.dimen.detail_img2_margin_top_2), 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(margins2);
			addImage2.setLayoutParams(layoutParams2);

			addImage2.setImageResource(R.drawable.add_image);
		}
		else if(position <=18)
		{
			ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(addImage1.getLayoutParams());
			margins.setMargins((int)getResources().getDimension(R.dimen.detail_img1_margin_left_3), (int)getResources().getDimension(R.dimen.detail_img1_margin_top_3), 0, 0);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(margins);
			addImage1.setLayoutParams(layoutParams1);

			addImage1.setImageResource(R.drawable.add_image);

			ViewGroup.MarginLayoutParams margins2 = new ViewGroup.MarginLayoutParams(addImage2.getLayoutParams());
			margins2.setMargins((int)getResources().getDimension(R.dimen.detail_img2_margin_left_3), (int)getResources().getDimension(R.dimen.detail_img2_margin_top_3), 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(margins2);
			addImage2.setLayoutParams(layoutParams2);

			addImage2.setImageResource(R.drawable.add_image);
		}
		else if(position <=24)
		{
			ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(addImage1.getLayoutParams());
			margins.setMargins((int)getResources().getDimension(R.dimen.detail_img1_margin_left_4), (int)getResources().getDimension(R.dimen.detail_img1_margin_top_4), 0, 0);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(margins);
			addImage1.setLayoutParams(layoutParams1);

			addImage1.setImageResource(R.drawable.add_image);

			ViewGroup.MarginLayoutParams margins2 = new ViewGroup.MarginLayoutParams(addImage2.getLayoutParams());
			margins2.setMargins((int)getResources().getDimension(R.dimen.detail_img2_margin_left_4), (int)getResources().getDimension(R.dimen.detail_img2_margin_top_4), 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(margins2);
			addImage2.setLayoutParams(layoutParams2);

			addImage2.setImageResource(R.drawable.add_image);
		}
		else if(position <=31)
		{
			ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(addImage1.getLayoutParams());
			margins.setMargins((int)getResources().getDimension(R.dimen.detail_img1_margin_left_1), (int)getResources().getDimension(R.dimen.detail_img1_margin_top_1), 0, 0);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(margins);
			addImage1.setLayoutParams(layoutParams1);

			addImage1.setImageResource(R.drawable.add_image);

			ViewGroup.MarginLayoutParams margins2 = new ViewGroup.MarginLayoutParams(addImage2.getLayoutParams());
			margins2.setMargins((int)getResources().getDimension(R.dimen.detail_img2_margin_left_1), (int)getResources().getDimension(R.dimen.detail_img2_margin_top_1), 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(margins2);
			addImage2.setLayoutParams(layoutParams2);

			addImage2.setImageResource(R.drawable.add_image);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases both bitmaps and removes the share file. Any exception during cleanup is
		// swallowed so that destruction finishes.
		super.onDestroy();

		try {
			if(effectBitmap != null)
			{
				effectBitmap.recycle();
				effectBitmap = null;
			}

			if(screenBitmap != null)
			{
				screenBitmap.recycle();
				screenBitmap = null;
			}

			// temp.jpg is the file saveBitmap writes for sharing. Deleting it stops it from
			// outliving the screen.
			File file = FileHelper.getOutputDir(this);
			file = new File(file, "temp.jpg");
			file.delete();
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the earlier capture while screenBitmap is non-null, and only captures anew once a
	 * new pick has cleared it.
	 */
	private Bitmap getCurrentBitmap()
	{
		if(screenBitmap != null)
		{
			return screenBitmap;
		}
		else
		{
			return captureLayout();
		}
	}

	/**
	 * Runs from the confirmation dialog on the UI thread. An IOException is only logged, so the
	 * success toast is skipped in that case.
	 */
	private void setAsWallpaper(){
		WallpaperManager wallPaperManager = WallpaperManager.getInstance(this);
		try {
			if(effectApplied){
				wallPaperManager.setBitmap(effectBitmap);
			}
			else
			{
				wallPaperManager.setBitmap(getCurrentBitmap());
			}

			Toast.makeText(DetailActivity.this, "Set wallpaper successfully!", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onBackPressed() {
		// Back closes the crop view first, restoring the content and bottom bar just as cancel
		// does. Next it closes the effects panel, and only then leaves the activity.
		if(findViewById(R.id.ll_crop).getVisibility() == View.VISIBLE)
		{
			findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_crop).setVisibility(View.GONE);
		}
		else if(findViewById(R.id.include_effects).getVisibility()==View.VISIBLE)
		{
			findViewById(R.id.include_effects).setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}





	@Override
	public void onClick(View v) {

		// Every clickable view in this screen routes here, and the view id picks the action.
		switch (v.getId()) {

		// Request code 1 is the gallery pick that onActivityResult decodes and sends to the crop
		// view. The effects panel is closed so that it does not sit over the crop view.
		case R.id.img_add1:
			pickingFirstImage = true;

			findViewById(R.id.include_effects).setVisibility(View.GONE);
			Intent in = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			in.setType("image/*");
			startActivityForResult(Intent.createChooser(in, "Select File"), 1);

			break;

		case R.id.img_add2:
			pickingFirstImage = false;

			findViewById(R.id.include_effects).setVisibility(View.GONE);
			Intent in1 = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			in1.setType("image/*");
			startActivityForResult(Intent.createChooser(in1, "Select File"), 1);
			break;

		// Undo is blocked after an effect because the effect result has already replaced the frame
		// image.
		case R.id.img_remove_selection:

			if(effectApplied)
			{
				Toast.makeText(DetailActivity.this, "You can not undo once you select effects", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The placeholder of the photo placed last comes back. While both are hidden, that is
				// the one picked last; otherwise it is the one still hidden.
				photoSortrView.removeLastImage();

				// Traces: only slot 1 filled leaves addImage2 visible, so the else branch restores
				// addImage1. Slot 1 then slot 2 filled (last pick second) restores addImage2. Slot
				// 2 then slot 1 filled (last pick first, both hidden) restores addImage1.
				if(addImage2.getVisibility() == View.GONE && !(pickingFirstImage && addImage1.getVisibility() == View.GONE))
				{
					addImage2.setVisibility(View.VISIBLE);
				}
				else
				{
					addImage1.setVisibility(View.VISIBLE);
				}
			}
			break;

		// Both slots must be filled before the confirmation dialog appears. "Yes" calls
		// setAsWallpaper and "No" only cancels the dialog.
		case R.id.img_wallpaper:
			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				AlertDialog alertDialog = new AlertDialog.Builder(DetailActivity.this).create();
				alertDialog.setTitle("Set Wallpaper");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setMessage("Do you want to set this locket as wallpaper?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setAsWallpaper();
					}
				});

				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera to set image as wallpaper", Toast.LENGTH_SHORT).show();
			}
			break;
		// Unlike save, sharing does not require both slots to be filled.
		case R.id.img_share:
			findViewById(R.id.include_effects).setVisibility(View.GONE);
			// The share image is written each time, so that the locket as it is now is sent.
			if(effectApplied)
			{
				saveBitmap(effectBitmap,true);
			}
			else
			{
				saveBitmap(captureLayout(),true);
			}
			// shareImage reads sharePath, which the saveBitmap call just above sets, so the two
			// calls must stay in this order.
			shareImage("Salvar app");
			break;
		// Saving writes a numbered JPEG and adds it to the gallery. It needs both slots filled,
		// just as effects and wallpaper do.
		case R.id.img_save:
			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				findViewById(R.id.include_effects).setVisibility(View.GONE);
				if(effectApplied)
				{
					saveBitmap(effectBitmap,false);
				}
				else
				{
					saveBitmap(captureLayout(),false);
				}	
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}
			break;
		// Toggles the effects panel between GONE and VISIBLE.
		case R.id.img_effect:
			if(findViewById(R.id.include_effects).getVisibility() == View.GONE)
			{
				findViewById(R.id.include_effects).setVisibility(View.VISIBLE);	
			}	
			else
			{
				findViewById(R.id.include_effects).setVisibility(View.GONE);	
			}	
			break;
		// The views are restored before the crop result is checked, so a failed crop also returns
		// to the content view.
		case R.id.Button_crop:

			findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
    		findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
    		findViewById(R.id.ll_crop).setVisibility(View.GONE);

			Bitmap cropped = cropImageView.getCroppedImage();
			// A null crop leaves the placeholder visible, so the slot can be picked again.
			if(cropped == null)
			{
				Toast.makeText(DetailActivity.this, "Please select proper crop image", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(pickingFirstImage)
				{
					// The photo is placed at the placeholder's on-screen position, and the
					// placeholder is then hidden to mark the slot as filled.
					int[] loc = new int[2];
					addImage1.getLocationOnScreen(loc);
					photoSortrView.addImage(this,new BitmapDrawable(getResources(),cropped), loc[0], loc[1]);
					addImage1.setVisibility(View.GONE);
				}
				else
				{
					int[] loc = new int[2];
					addImage2.getLocationOnScreen(loc);
					photoSortrView.addImage(this,new BitmapDrawable(getResources(),cropped), loc[0], loc[1]);
					addImage2.setVisibility(View.GONE);
				}		
			}




			break;

		// Leaves the crop view without placing anything, so the placeholder stays visible and the
		// slot stays empty.
		case R.id.Button_cancel:

			findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
    		findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
    		findViewById(R.id.ll_crop).setVisibility(View.GONE);

			break;
		// The nine effect cases share this structure and differ only in the processing call: tint
		// cyan, applyEffect with two arguments (cases 2 and 3), stylize, no processing, transform,
		// shade, tint yellow and tint green.
		case R.id.img_effect_1:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				// Each effect runs off the UI thread on a capture taken here. The dialog show and the
				// bitmap assignment are posted back with runOnUiThread because views may only be
				// touched on the UI thread.
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						// From this point save, share and wallpaper use effectBitmap instead of a
						// fresh capture.
						effectApplied = true;
						final Bitmap bitmap = effectProcessor.tint(current, Color.CYAN);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// effectBitmap is assigned on the UI thread, the same thread that
								// save, share and wallpaper read it on.
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}


			break;
		// Same flow as effect 1, with applyEffect called with arguments 1 and 40.
		case R.id.img_effect_2:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;
						final Bitmap bitmap = effectProcessor.applyEffect(current, 1, 40);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}


			break;
		// Same flow as effect 1, with applyEffect called with arguments 3 and 67.
		case R.id.img_effect_3:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;
						final Bitmap bitmap = effectProcessor.applyEffect(current, 3, 67);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}
			break;
		// Same flow as effect 1, using stylize.
		case R.id.img_effect_4:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;
						final Bitmap bitmap = effectProcessor.stylize(current);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();	
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_effect_5:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						// The flag is still set here, so even this choice blocks undo afterwards.
						effectApplied = true;
						// This choice shows the capture unchanged instead of processing it.
						final Bitmap bitmap = current;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();	
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}

			break;
		// Same flow as effect 1, using transform.
		case R.id.img_effect_6:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;

						final Bitmap bitmap = effectProcessor.transform(current);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}

			break;
		// Same flow as effect 1, using shade with argument 2.
		case R.id.img_effect_7:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;

						final Bitmap bitmap = effectProcessor.shade(current,2);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}

			break;
		// Same flow as effect 1, tinting with yellow.
		case R.id.img_effect_8:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;

						final Bitmap bitmap = effectProcessor.tint(current ,Color.YELLOW);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}

			break;
		// Same flow as effect 1, tinting with green.
		case R.id.img_effect_9:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			if(addImage1.getVisibility() == View.GONE && addImage2.getVisibility() == View.GONE)
			{
				final Bitmap current = getCurrentBitmap();
				new Thread(){
					public void run()
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.show();
							}
						});

						effectApplied = true;

						final Bitmap bitmap = effectProcessor.tint(current ,Color.GREEN);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								effectBitmap=bitmap;
								userImage.setImageBitmap(effectBitmap);
								progressDialog.dismiss();
							}
						});

					}
				}.start();		
			}
			else
			{
				Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
			}

			break;



		default:
			break;
		}
	}

	/**
	 * Sends the file at sharePath as image/jpeg through a chooser, with the given text as the
	 * subject. The read grant flag travels with the intent.
	 */
	private void shareImage(String subject){
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharePath)));
		intent.setType("image/jpeg");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "send"));
	}


	/**
	 * Turns on the content view's drawing cache and keeps that cache bitmap in screenBitmap. The
	 * bitmap belongs to the view, which is why a new pick releases it with destroyDrawingCache
	 * rather than recycle.
	 */
	public Bitmap captureLayout() {
		contentLayout = findViewById(R.id.rl_content);
		contentLayout.setDrawingCacheEnabled(true);
		screenBitmap = contentLayout.getDrawingCache();
		return screenBitmap;
	}

	/**
	 * Absolute path of the last file saveBitmap wrote, whether it was written for sharing or for
	 * saving.
	 */
	String sharePath = "";


	/**
	 * Sharing overwrites the fixed temp.jpg every time. Saving picks Screenshot-N.jpg, where N
	 * comes from nextInt(10000) and so lies in 0–9999; for example N = 42 gives Screenshot-42.jpg.
	 * A repeated N overwrites the earlier file of that name.
	 */
	public void saveBitmap(Bitmap bitmap,boolean share) {
		File picRoot = FileHelper.getOutputDir(this);

		final String fname;
		if(share)
		{
			fname = "temp.jpg";	
		}
		else
		{
			final int randNum = new Random().nextInt(10000);
			fname = "Screenshot-" + randNum + ".jpg";
		}

		File picFile = new File(picRoot, fname);
		// sharePath is set before the write, so it names this file even if writing it fails.
		sharePath = picFile.getAbsolutePath();

		try (FileOutputStream fOut = new FileOutputStream(picFile)) {
			// JPEG at quality 100. The stream is closed even when writing fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();

			// Only saved files are added to the gallery. Once the stored count in AppPrefs reaches
			// 2 or more, the helper's show is also called.
			if(!share)
			{
				FileHelper.addToGallery(this, picFile.getAbsolutePath());
				if (AppPrefs.getInstance(this).getCount() >= 2) {
					com.arc.referrersdk.ReferrerHelper referrerHelper = new com.arc.referrersdk.ReferrerHelper(this);
					referrerHelper.show();
				}

				Toast.makeText(DetailActivity.this, "Save Image successfully at " + sharePath,
						Toast.LENGTH_SHORT).show();
			}

		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}



	/**
	 * Removes the share file, as onDestroy does, and ignores any failure.
	 */
	private void deleteTempFile()
	{
		try {
			File file = FileHelper.getOutputDir(this);
			file = new File(file, "temp.jpg");
			file.delete();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the earlier bitmaps and slots stay as they
		// were.
		if (resultCode == RESULT_OK){

			if (requestCode == 0) {

				// Looks for temp.jpg at the top of external storage. When there is no match, file
				// keeps naming the storage directory itself.
				File file = new File(Environment.getExternalStorageDirectory().toString());

				try {

					File[] files=file.listFiles();

					// listFiles gives null when the directory cannot be listed. The loop then
					// throws, and the catch below absorbs it.
					for (File f : files) 
					{

						if (f.getName().equals("temp.jpg")) {

							file=f;
							break;
						}


					}

				} catch (Exception e) {
					// listing failed: carry on with the storage directory itself
				}

				try {
					if(effectBitmap != null)
					{
						effectBitmap.recycle();
						effectBitmap = null;
					}

					if(screenBitmap != null)
					{
						screenBitmap.recycle();
						screenBitmap = null;
					}

					BitmapFactory.Options options = new BitmapFactory.Options();

					// The file is decoded, rotated by the media store orientation, then fitted to
					// the display by scaleBitmap.
					effectBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					effectBitmap = rotateBitmap(this, effectBitmap, Uri.fromFile(file));
					effectBitmap = scaleBitmap(effectBitmap);

					int resid  = Lockets.images[position];

					userImage.setBackgroundResource(resid);

					// A copy of the result is written into this directory under a name built from
					// the current time in milliseconds.
					final String dir = Environment.getExternalStorageDirectory() + File.separator + "Phoenix" + File.separator + "default";

					// The source file is deleted before the copy is written, and the decoded
					// bitmap in memory is what gets written.
					file.delete() ; 	

					File picFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");

					try {
						OutputStream fos = new FileOutputStream(picFile);
						effectBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace(); 
					}
					catch (IOException e) {
						e.printStackTrace(); 
					}  
					catch (Exception e) {
						e.printStackTrace(); 
					}
				} catch (Exception e) { 
					e.printStackTrace(); 
				} 
			}
			else if (requestCode == 1)
			{
				// The picked content URI is kept so that request 2 can resolve its path again.
				selectedUri = data.getData();

				// The earlier pick or effect result is recycled before a new photo is decoded.
				if(effectBitmap != null)
				{
					effectBitmap.recycle();
					effectBitmap = null;
				}

				// The capture is the content view's drawing cache: the view releases it.
				if(screenBitmap != null)
				{
					contentLayout.destroyDrawingCache();
					screenBitmap = null;
				}


				String path = getPathFromUri(selectedUri, DetailActivity.this);

				BitmapFactory.Options options = new BitmapFactory.Options();

				screenBitmap = null;

				// The picked image is decoded at a power-of-two fraction of its size that still
				// exceeds the display where scaleBitmap looks first, and then shrunk to the display
				// before it goes to the crop view. It is decoded mutable, so that a crop of the whole
				// image is a copy, which the next pick's recycle leaves alone.
				int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// Worked example with a 1080x1920 display: a 4000x3000 photo gives 4000/1080 = 3,
				// the decoder uses 2, and the result is 2000x1500. A 500x800 photo gives 800/1920
				// = 0, which the decoder treats as 1.
				options.inSampleSize = options.outWidth > displayWidth ? options.outWidth / displayWidth : options.outHeight / displayHeight;
				options.inJustDecodeBounds = false;
				options.inMutable = true;
				effectBitmap = BitmapFactory.decodeFile(path, options);

				// Continuing the example, 2000x1500 is wider than 1080, so scaleBitmap returns
				// 1080x810.
				effectBitmap = scaleBitmap(effectBitmap);			


				// A null bitmap means the path could not be decoded, so the user is asked to pick
				// again.
				if(effectBitmap == null)
				{
					Toast.makeText(DetailActivity.this, "Select image from gallery or camera", Toast.LENGTH_SHORT).show();
				}
				else
				{
					showCropView(effectBitmap);
				}
			}


			else if (requestCode == 2)
			{
				// Removes the share file and the picked photo's own file. The "data" extra bitmap
				// is then placed in the current slot, just as the crop button would place it.
				deleteTempFile();
				String path = getPathFromUri(selectedUri, DetailActivity.this);
				File file = new File(path);
				file.delete();
				Bitmap selectedBitmap = data.getExtras().getParcelable("data");

				screenBitmap = null;

				if(pickingFirstImage)
				{
					int[] loc = new int[2];
					addImage1.getLocationOnScreen(loc);
					photoSortrView.addImage(this,new BitmapDrawable(getResources(),selectedBitmap), loc[0], loc[1]);
					addImage1.setVisibility(View.GONE);
				}
				else
				{
					int[] loc = new int[2];
					addImage2.getLocationOnScreen(loc);
					photoSortrView.addImage(this,new BitmapDrawable(getResources(),selectedBitmap), loc[0], loc[1]);
					addImage2.setVisibility(View.GONE);
				}
				// The placed photo also becomes effectBitmap.
				effectBitmap = selectedBitmap;


			}
		}
	}


	/**
	 * Hides the content and the bottom bar and shows the crop container. The crop and cancel
	 * buttons and back reverse exactly these three visibilities.
	 */
	private void showCropView(Bitmap bitmap)
	{
		findViewById(R.id.rl_content).setVisibility(View.GONE);
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		findViewById(R.id.ll_crop).setVisibility(View.VISIBLE);

		cropImageView.setImageBitmap(bitmap);
	}

	/**
	 * The query runs through managedQuery, so the cursor is managed by the given activity and is
	 * not closed here.
	 */
	public String getPathFromUri(Uri contentUri,Activity activity) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// The file path is read from the first row of the media store DATA column. A provider
		// without that column or row gives null.
		Cursor cursor = activity.managedQuery(contentUri, projection, null, null, null);
		if(cursor == null)
		{
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}


	/**
	 * Fits the bitmap inside the display. Width is checked first and height scales with it; if the
	 * height still exceeds the display, only the height is clamped. Example on 1080x1920:
	 * 1200x4000 gives height 1080*4000/1200 = 3600, which is clamped to 1920, giving 1080x1920. A
	 * bitmap that already fits, or null, is returned unchanged.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap)
	{
		if(bitmap != null)
		{
			int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			int displayHeight = getWindowManager().getDefaultDisplay().getHeight();


			int height = bitmap.getHeight();
			int width = bitmap.getWidth();

			if(width > displayWidth )
			{
				// The multiplication comes before the division, so integer truncation happens only
				// once, at the end.
				height = displayWidth * height/width;
				width = displayWidth;

				if(height > displayHeight)
				{
					height = displayHeight;
				}
				// If scaling throws, the error is logged and the unscaled bitmap is returned.
				try {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(height > displayHeight)
			{
				// Only reached when the width already fits, so the width shrinks in proportion to
				// the height: 800x2400 on 1080x1920 becomes 640x1920.
				width = displayHeight * width/height;
				height = displayHeight; 

				if(width > displayWidth)
				{
					width = displayWidth;
				}

				try {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return bitmap;

	}


	/**
	 * A nonzero angle produces a rotated copy and recycles the original, so callers must use only
	 * the returned bitmap.
	 */
	private static Bitmap rotateBitmap(Context context, Bitmap bitmap, Uri uri) {
		final int angle = getImageOrientation(context, uri);
		if (angle != 0) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
					true);
			bitmap.recycle();
			bitmap = newBitmap;
		}
		return bitmap;
	}

	// Reads the orientation of the most recently added image in the media store
	private static int getImageOrientation(Context context, Uri uri) {
		// Reads over all external images, newest first by DATE_ADDED, so the first row is the most
		// recently added image.
		final Cursor cursor = context
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_ADDED },
						null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");

		int orientation = 0;
		// ORIENTATION is stored in degrees. With no rows the result stays 0, and rotateBitmap then
		// leaves the bitmap as it is.
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToNext()) {
			orientation = cursor.getInt(0);
		}

		cursor.close();

		return orientation;
	}


}
