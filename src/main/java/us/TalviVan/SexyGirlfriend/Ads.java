package us.TalviVan.SexyGirlfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Ads extends Activity{

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads);

		final Intent ad=getIntent();
		((TextView)findViewById(R.id.title)).setText(ad.getStringExtra("title"));
		((TextView)findViewById(R.id.description)).setText(ad.getStringExtra("description"));
		showImage(R.id.icon, "icon");
		showImage(R.id.promo, "promo");

		findViewById(R.id.install).setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View p1){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ad.getStringExtra("package"))));
			}});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View p1){
					startActivity(new Intent(getApplicationContext(), Girlll.class));
					finish();
			}});
	}

	// A built-in ad hands drawable ids; a remote ad saved its images as the private files "icon" and
	// "promo". A file that was not written leaves the image empty.
	private void showImage(int view, String name){
		ImageView image=findViewById(view);
		if(getIntent().hasExtra(name))
			image.setImageResource(getIntent().getIntExtra(name, 0));
		else image.setImageBitmap(BitmapFactory.decodeFile(getFileStreamPath(name).getPath()));
	}
}
