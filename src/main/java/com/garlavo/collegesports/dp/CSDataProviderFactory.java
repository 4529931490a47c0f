/*
 * Builds data providers for activities and fragments and wires each with its data access object
 * before handing it back. Every overload funnels into the three-argument createDataProvider, which
 * asks the framework DataProviderFactory to instantiate the class and then passes it to
 * fillDataProvider to inject the matching DAO, database or notification manager. One shared
 * instance is reached through getInstance, and setInstance can swap it for a subclass such as
 * MockDataProviderFactory, whose overrides then apply to every overload.
 */
package com.garlavo.collegesports.dp;

import android.content.Context;

import com.garlavo.collegesports.dao.FacilityDAO;
import com.garlavo.collegesports.dao.database.AlertTable;
import com.garlavo.collegesports.dao.database.Database;
import com.garlavo.collegesports.dao.database.DatabaseFactory;
import com.garlavo.collegesports.dao.database.FavouriteTable;
import com.garlavo.collegesports.dao.impl.AlertDAOImpl;
import com.garlavo.collegesports.dao.impl.ArticleDetailsDAOImpl;
import com.garlavo.collegesports.dao.impl.ContentsDAOImpl;
import com.garlavo.collegesports.dao.impl.FacilityDAOImpl;
import com.garlavo.collegesports.dao.impl.FavouriteDAOImpl;
import com.garlavo.collegesports.dao.impl.FoursquareDAOImpl;
import com.garlavo.collegesports.dao.impl.GameDayDAOImpl;
import com.garlavo.collegesports.dao.impl.InstagramDAOImpl;
import com.garlavo.collegesports.dao.impl.LiveEventDAOImpl;
import com.garlavo.collegesports.dao.impl.PlayByPlayDAOImpl;
import com.garlavo.collegesports.dao.impl.RelatedContentsDAOImpl;
import com.garlavo.collegesports.dao.impl.RostersDAOImpl;
import com.garlavo.collegesports.dao.impl.ScheduleDAOImpl;
import com.garlavo.collegesports.dao.impl.SportsDAOImpl;
import com.garlavo.collegesports.dao.impl.StadiumVideoDAOImpl;
import com.garlavo.collegesports.dao.impl.StandingsDAOImpl;
import com.garlavo.collegesports.dao.impl.TeamStatsDAOImpl;
import com.garlavo.collegesports.dao.impl.TwitterDAOImpl;
import com.garlavo.collegesports.dao.impl.WeatherDAOImpl;
import com.garlavo.collegesports.dp.impl.AlertDP;
import com.garlavo.collegesports.dp.impl.AlertNotificationManager;
import com.garlavo.collegesports.dp.impl.ArticleDetailsDP;
import com.garlavo.collegesports.dp.impl.ContentsDP;
import com.garlavo.collegesports.dp.impl.FacilityDP;
import com.garlavo.collegesports.dp.impl.FavouriteDP;
import com.garlavo.collegesports.dp.impl.FoursquareDP;
import com.garlavo.collegesports.dp.impl.GameDayDP;
import com.garlavo.collegesports.dp.impl.InstagramDP;
import com.garlavo.collegesports.dp.impl.LiveEventDP;
import com.garlavo.collegesports.dp.impl.PlayByPlayDP;
import com.garlavo.collegesports.dp.impl.RelatedContentsDP;
import com.garlavo.collegesports.dp.impl.RostersDP;
import com.garlavo.collegesports.dp.impl.ScheduleDP;
import com.garlavo.collegesports.dp.impl.SocialMediaDP;
import com.garlavo.collegesports.dp.impl.SportsDP;
import com.garlavo.collegesports.dp.impl.StadiumVideoDP;
import com.garlavo.collegesports.dp.impl.StandingsDP;
import com.garlavo.collegesports.dp.impl.TeamStatsDP;
import com.garlavo.collegesports.dp.impl.TwitterDP;
import com.garlavo.collegesports.dp.impl.WeatherDP;
import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.framework.ui.activity.CommonActivity;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderFactory;
import com.garlavo.framework.ui.fragment.BaseFragment;

public class CSDataProviderFactory {

    public static final int DP_MENU = 1;
    /**
     * Lazily created by getInstance; null until first use, or after setInstance is called with
     * null, in which case getInstance builds a fresh default factory.
     */
    private static CSDataProviderFactory sInstance;

    /**
     * Protected so only subclasses and this package can construct factories; other callers go
     * through getInstance.
     */
    protected CSDataProviderFactory() {
    }

    /**
     * Returns the installed instance, creating a plain CSDataProviderFactory on the first call if
     * none was set.
     */
    public static CSDataProviderFactory getInstance() {
        if (sInstance == null) {
            sInstance = new CSDataProviderFactory();
        }
        return sInstance;
    }

    /**
     * Replaces the shared factory for all later getInstance calls; providers already created keep
     * the DAOs they were given.
     */
    public static void setInstance(CSDataProviderFactory instance) {
        sInstance = instance;
    }

    /**
     * The activity serves both as the Android context and as the task context provider.
     */
    public <T extends DataProvider> T createDataProvider(CommonActivity activity, Class<T> clazz) {
        return createDataProvider(activity, activity, clazz);
    }

    /**
     * Uses the fragment's host activity as context and the fragment itself as task context
     * provider; call it only while the fragment is attached, since getActivity is otherwise null.
     */
    public <T extends DataProvider> T createDataProvider(BaseFragment fragment, Class<T> clazz) {
        return createDataProvider(fragment.getActivity(), fragment, clazz);
    }

    /**
     * All overloads end here, so a subclass overriding this method changes every creation path.
     */
    public <T extends DataProvider> T createDataProvider(Context context,
            TaskContextProvider taskContextProvider, Class<T> clazz) {
        T dp = DataProviderFactory.createProvider(context, taskContextProvider, clazz);
        // Filling before returning means callers never receive a provider lacking its DAO, as long
        // as its class is handled in fillDataProvider.
        fillDataProvider(dp, context, clazz);
        return dp;
    }

    /**
     * Fill in & Injection for DataProviders & DAOs
     */
    protected <T extends DataProvider> void fillDataProvider(T dp, Context context, Class<T> clazz) {
        // Classes are matched by exact identity, not instanceof, so a subclass of a listed
        // provider, or any unlisted class, comes back with nothing injected. Providers receive
        // their DAO through either inject or a setter, depending on which method each provider
        // class offers.
        if(clazz == SportsDP.class){
            SportsDAOImpl dao = new SportsDAOImpl();
            ((SportsDP)dp).inject(dao);
        }else if(clazz == ContentsDP.class){
            ContentsDAOImpl dao = new ContentsDAOImpl();
            ((ContentsDP)dp).inject(dao);
        }else if(clazz == RostersDP.class){
            RostersDAOImpl dao = new RostersDAOImpl();
            ((RostersDP)dp).inject(dao);
        }else if(clazz == FacilityDP.class){
            FacilityDAO dao = new FacilityDAOImpl();
            ((FacilityDP)dp).setDAO(dao);
        }else if(clazz == ScheduleDP.class){
            ScheduleDAOImpl dao = new ScheduleDAOImpl();
            ((ScheduleDP)dp).setDAO(dao);
        }else if(clazz == ArticleDetailsDP.class){
            ArticleDetailsDAOImpl dao = new ArticleDetailsDAOImpl();
            ((ArticleDetailsDP)dp).inject(dao);
        }else if(clazz == RelatedContentsDP.class){
            RelatedContentsDAOImpl dao = new RelatedContentsDAOImpl();
            ((RelatedContentsDP)dp).inject(dao);
        }else if(clazz == LiveEventDP.class){
            LiveEventDAOImpl dao = new LiveEventDAOImpl();
            ((LiveEventDP)dp).setDAO(dao);
        }else if(clazz == StandingsDP.class){
            StandingsDAOImpl dao = new StandingsDAOImpl();
            ((StandingsDP)dp).inject(dao);
        }else if (clazz == AlertDP.class){
            // Alert storage is backed by a database obtained from the context, and the provider
            // also gets a notification manager built on the same context.
            Database db = DatabaseFactory.createDatabase(context);
            AlertTable table = new AlertTable();
            AlertDAOImpl dao = new AlertDAOImpl(db, table);
            ((AlertDP) dp).setDAO(dao);
            ((AlertDP) dp).setAlertManager(new AlertNotificationManager(context));
        }else if(clazz == WeatherDP.class){
            WeatherDAOImpl dao = new WeatherDAOImpl();
            ((WeatherDP) dp).setDAO(dao);
        }else if(clazz == GameDayDP.class){
            GameDayDAOImpl dao = new GameDayDAOImpl();
            ((GameDayDP) dp).setGameDayDAO(dao);
        }else if(clazz == SocialMediaDP.class){
            // The social media provider draws on two sources, so it receives both an Instagram and
            // a Twitter DAO, new instances separate from those given to InstagramDP or TwitterDP.
            SocialMediaDP dp2 = ((SocialMediaDP)dp);
            dp2.setInstagramDAO(new InstagramDAOImpl());
            dp2.setTwitterDAO(new TwitterDAOImpl());
        }else if(clazz == InstagramDP.class){
            InstagramDP dp2 = ((InstagramDP)dp);
            dp2.setInstagramDAO(new InstagramDAOImpl());
        }else if(clazz == TwitterDP.class){
            TwitterDP dp2 = ((TwitterDP)dp);
            dp2.setTwitterDAO(new TwitterDAOImpl());
        }else if(clazz == FavouriteDP.class){
            // Like alerts, favourites need a database obtained from the context, paired with a
            // FavouriteTable.
            Database database = DatabaseFactory.createDatabase(context);
            FavouriteTable table = new FavouriteTable();
            FavouriteDAOImpl dao = new FavouriteDAOImpl(database, table);
            ((FavouriteDP) dp).setDAO(dao);
        }else if(clazz == TeamStatsDP.class){
            TeamStatsDAOImpl dao = new TeamStatsDAOImpl();
            ((TeamStatsDP)dp).inject(dao);
        }else if(clazz == PlayByPlayDP.class){
            PlayByPlayDAOImpl dao = new PlayByPlayDAOImpl();
            ((PlayByPlayDP)dp).inject(dao);
        }else if(clazz == StadiumVideoDP.class){
            StadiumVideoDAOImpl dao = new StadiumVideoDAOImpl();
            ((StadiumVideoDP)dp).setStadiumVideoDAO(dao);
        }else if(clazz == FoursquareDP.class){
            FoursquareDAOImpl dao = new FoursquareDAOImpl();
            ((FoursquareDP)dp).setFoursquareDAO(dao);
        }
    }

}
