/*
 * Shows one category tile made of an image, a caption and a click handler that opens the screen
 * chosen by the category id. The constructors only inflate the my_box layout and look up its
 * views. The three-argument ini inflates again, binds a CategoryModel, loads its image with Glide
 * and sizes the tile from the LARGE or SMALL tag. A click first stores the id in the shared
 * application preferences under "selectedId", then starts an activity or a view intent picked by a
 * chain of id comparisons.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.activities.ChannelFinderActivity;
import com.jalnevik.activities.ContactUs;
import com.jalnevik.activities.NewsListAct;
import com.jalnevik.activities.NewsPapersAct;
import com.jalnevik.activities.PeopleWordActivity;
import com.jalnevik.activities.PricesAct;
import com.jalnevik.activities.TweetsCatActivity;
import com.jalnevik.activities.YourAlbumAct;
import com.jalnevik.activities.provincesAct;
import com.jalnevik.application;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;

public class MyBox extends FrameLayout{
    /**
     * These are the two size tags the three-argument ini accepts; any other string leaves the tile
     * at its inflated size.
     */
    public static final String LARGE="large";
    public static final String SMALL="small";
    Context context;
    RoundCornerImageView image;
    TextView text;
    FrameLayout fl;
    int id;


    public MyBox(@NonNull Context context)
    {
        super(context);
        ini(context);
    }

    public MyBox(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        ini(context);
    }

    /**
     * Inflates my_box with this view as its root, so the returned view is this layout itself, then
     * caches the container, image and caption views.
     */
    public void ini(Context context)
    {
        this.context = context;
        View view = View.inflate(context, R.layout.my_box, this);
        fl=view.findViewById(R.id.fl);
        image=view.findViewById(R.id.iv);
        text=view.findViewById(R.id.tv);
    }

    /**
     * Binds a category to the tile. The model and size must be non-null, because the image checks
     * call the model and a switch on a null String throws a NullPointerException. The click
     * listener captures this model, so the tile keeps opening that category until it is bound
     * again.
     */
    public void ini(final Context context, final CategoryModel categoryModel, String size)
    {
        this.context = context;
        View view = View.inflate(context, R.layout.my_box, this);
        fl=view.findViewById(R.id.fl);
        image=view.findViewById(R.id.iv);
        text=view.findViewById(R.id.tv);
        id=categoryModel.getCatId();

        // A non-empty image URL goes through Magic.fixUrl and is loaded. A null or empty one falls
        // back to the model's image resource id, which Glide loads as an Integer resource. Both
        // paths use Constants.day_night_square() as placeholder and error image.
        if(!(categoryModel.getCatImage()==null) && !categoryModel.getCatImage().isEmpty()){
            RequestOptions options=new RequestOptions().fitCenter()
                    .placeholder(Constants.day_night_square()).error(Constants.day_night_square());
            Glide.with(context).load(Magic.fixUrl(categoryModel.getCatImage())).apply(options).into(image);
        }else{
            RequestOptions options= new RequestOptions()
                    .fitCenter().placeholder(Constants.day_night_square()).error(Constants.day_night_square());
            Glide.with(context).load(Integer.valueOf(categoryModel.getCatImageId())).apply(options).into(image);
        }



        text.setText(categoryModel.getCatName());
        text.setBackgroundResource(R.drawable.top_slider_back_title_curve);

        // Magic.resizeLayout gets a factor of 0.65 for LARGE and 0.323 for SMALL. There is no
        // default case, so other strings skip the resize.
        switch (size)
        {
            case LARGE:
                Magic.resizeLayout(context,0.65f,fl);
                break;
            case SMALL:
                Magic.resizeLayout(context,0.323f,fl);
                break;
        }



        fl.setOnClickListener(v -> {
            // The preference is written before any branch, so every click records the id,
            // including tiles that open an outside address.
            application.preferences.setString("selectedId", String.valueOf(categoryModel.getCatId()));
            // NewsListAct is the fallback. Any id not matched below starts this intent, and so
            // does a link id whose inner checks match no application id. Only the final else adds
            // the model and ad extras to it.
            Intent intent = new Intent(context, NewsListAct.class);
            if(categoryModel.getCatId()==10)
            {
                // Id 10 opens provincesAct instead, and it is the only branch other than the final
                // else that passes the model along.
                intent = new Intent(context, provincesAct.class);
                intent.putExtra("catModel", categoryModel);
            }
            else if(categoryModel.getCatId()==-50) //Civil participation
            {
                // Ids -50, -60, -70 and -100 each open a fixed activity with no extras.
                intent=new Intent(context,PeopleWordActivity.class);
            }
            else if(categoryModel.getCatId()==-60) //social network
            {
                intent=new Intent(context, TweetsCatActivity.class);
            }
            else if(categoryModel.getCatId()==-70) //channel finder
            {
                intent=new Intent(context, ChannelFinderActivity.class);
            }
            else if(categoryModel.getCatId()==-100) //contact us
            {
                intent=new Intent(context, ContactUs.class);
            }
            else if(categoryModel.getCatId()==-200) //our website
            {
                // These branches compare two fixed strings, so their result never changes at run
                // time; only the "com.khabarparsi" branch here is taken, as in the next two tiles.
                if (BuildConfig.APPLICATION_ID.equals("com.jalnevik"))
                {
                    Uri uri = Uri.parse("http://www.news-one.example/");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                else if (BuildConfig.APPLICATION_ID.equals("com.parsine"))
                {
                    Uri uri = Uri.parse("http://www.news-two.example/");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori"))
                {
                    Uri uri = Uri.parse("http://www.news-three.example/");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {
                    Uri uri = Uri.parse("http://www.news-two.example/");
                    intent=new Intent(Intent.ACTION_VIEW,uri);
                }
            }
            else if(categoryModel.getCatId()==-300) //our channel
            {
                // Like -200, the -300 and -400 tiles build ACTION_VIEW intents for an address
                // picked by BuildConfig.APPLICATION_ID, so whichever installed app handles that
                // address opens it.
                if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {
                    Uri uri = Uri.parse("https://t.me/example_news_channel");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                    Uri uri = Uri.parse("https://t.me/example_city_channel");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {
                    Uri uri = Uri.parse("https://t.me/parsinehnews");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
            else if(categoryModel.getCatId()==-400) //About us
            {
                if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {
                    Uri uri = Uri.parse("http://www.news-one.example/aboutus");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                    Uri uri = Uri.parse("http://www.news-two.example/fa/about");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                    Uri uri = Uri.parse("http://www.news-three.example/aboutus");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {
                    Uri uri = Uri.parse("http://www.news-two.example/fa/about");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
            else if(categoryModel.getCatId()==2000) /*newspapers*/
            {
                // Ids 2000, 2100 and 2200 open their screens without extras.
                intent=new Intent(context, NewsPapersAct.class);
            }
            else if(categoryModel.getCatId()==2100) /*photograph*/
            {
                intent=new Intent(context, YourAlbumAct.class);
            }
            else if(categoryModel.getCatId()==2200) /*prices*/
            {
                intent=new Intent(context, PricesAct.class);
            }
            else
            {
                // Every other id lands in NewsListAct with the whole category and its ad model as
                // extras.
                intent.putExtra("catModel", categoryModel);
                intent.putExtra("AdModel", categoryModel.getAdModel());
            }
            context.startActivity(intent);
        });
    }
}
