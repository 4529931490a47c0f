/*
 * Maps an Alert, with its attached Schedule and two teams, into one flat row of T_ALERT and back.
 * The column array, the CREATE TABLE statement and both conversion methods share the same
 * 18-column positional order, so a column that is added or moved must change in all four places.
 * Enums are stored by ordinal and booleans through SQLiteUtil. The unique key is the pair of alert
 * id and alert-before value, so one id can hold several rows with different alert-before values.
 */
package com.garlavo.collegesports.dao.database;

import android.database.Cursor;

import com.garlavo.collegesports.bean.Alert;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.common.util.SQLiteUtil;

public class AlertTable implements Table<Alert> {
    public static final String TABLE_NAME = "T_ALERT";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_NAME = "TITLE";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_ALERT_BEFORE = "ALERT_BEFORE";
    public static final String COLUMN_START_TIME = "START_TIME";

    // below are columns for schedule
    public static final String COLUMN_ITEM_HEADER_VISIBLE = "ITEM_HEADER_VISIBLE";
    public static final String COLUMN_SEASON_MONTH = "SEASON_MONTH";
    public static final String COLUMN_FIRST_TEAM_ID = "FIRST_TEAM_ID";
    public static final String COLUMN_SECOND_TEAM_ID = "SECOND_TEAM_ID";
    public static final String COLUMN_FIRST_TEAM_NAME = "FIRST_TEAM_NAME";
    public static final String COLUMN_SECOND_TEAM_NAME = "AWAY_TEAM_NAME";
    public static final String COLUMN_SCORE_INFO = "SCORE_INFO";
    public static final String COLUMN_FIRST_TEAM_SCORE = "FIRST_TEAM_SCORE";
    public static final String COLUMN_SECOND_TEAM_SCORE = "SECOND_TEAM_SCORE";
    public static final String COLUMN_DATE_TIME_TYPE = "DATE_TIME_TYPE";
    public static final String COLUMN_LOCATION = "LOCATION";
    public static final String COLUMN_TOURNAMENT_NAME = "COLUMN_TOURNAMENT_NAME";
    public static final String COLUMN_GAME_DATE_TIME_UI = "GAME_DATE_TIME_UI";

    /**
     * This order is the positional contract: entry i matches result[i] in convertBeanToDBValues
     * and cursor index i in convertDBValuesToBean.
     */
    protected static final String[] ALL_COLUMS = new String[]{
            //with the order
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_DESCRIPTION,
            COLUMN_ALERT_BEFORE,
            COLUMN_START_TIME,
            COLUMN_ITEM_HEADER_VISIBLE,
            COLUMN_SEASON_MONTH,
            COLUMN_FIRST_TEAM_ID,
            COLUMN_SECOND_TEAM_ID,
            COLUMN_FIRST_TEAM_NAME,
            COLUMN_SECOND_TEAM_NAME,
            COLUMN_SCORE_INFO,
            COLUMN_FIRST_TEAM_SCORE,
            COLUMN_SECOND_TEAM_SCORE,
            COLUMN_DATE_TIME_TYPE,
            COLUMN_LOCATION,
            COLUMN_TOURNAMENT_NAME,
            COLUMN_GAME_DATE_TIME_UI

    };

    @Override
    public String[] getAllColumns() {
        return ALL_COLUMS;
    }

    @Override
    public String createTableSql() {
        // The UNIQUE pair lets the REPLACE built by SingleTableBeanDAO overwrite a row with the
        // same id and alert-before. The same id with another alert-before adds a new row.
        return "CREATE TABLE " + getTableName() + " ("
                + COLUMN_ID + " INTEGER, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_ALERT_BEFORE + " INTEGER, "
                + COLUMN_START_TIME + " INTEGER, "
                + COLUMN_ITEM_HEADER_VISIBLE + " INTEGER, "
                + COLUMN_SEASON_MONTH + " TEXT, "
                + COLUMN_FIRST_TEAM_ID + " TEXT, "
                + COLUMN_SECOND_TEAM_ID + " TEXT, "
                + COLUMN_FIRST_TEAM_NAME + " TEXT, "
                + COLUMN_SECOND_TEAM_NAME + " TEXT, "
                + COLUMN_SCORE_INFO + " TEXT, "
                + COLUMN_FIRST_TEAM_SCORE + " TEXT, "
                + COLUMN_SECOND_TEAM_SCORE + " TEXT, "
                + COLUMN_DATE_TIME_TYPE + " INTEGER, "
                + COLUMN_LOCATION + " TEXT, "
                + COLUMN_TOURNAMENT_NAME + " TEXT, "
                + COLUMN_GAME_DATE_TIME_UI + " TEXT, "
                + "UNIQUE(" + COLUMN_ID + ", " + COLUMN_ALERT_BEFORE + ")" + ")";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Object[] convertBeanToDBValues(Alert alert) {
        // The array length must equal ALL_COLUMS, 18, or the insert helper rejects the row and
        // returns false.
        Object[] result = new Object[18];
        result[0] = alert.getId();
        result[1] = alert.getTitle();
        result[2] = alert.getDescription();
        // Stored by ordinal, so reordering the Alert.AlertBefore constants changes the meaning of
        // rows already saved.
        result[3] = alert.getAlertBefore().ordinal();
        result[4] = alert.getStartTime();
        Schedule schedule = alert.getSchedule();
        // Requires a non-null schedule with at least two teams; teams 0 and 1 map to the FIRST and
        // SECOND team columns.
        Team firstTeam = schedule.getTeams()[0];
        Team secondTeam = schedule.getTeams()[1];
        result[5] = SQLiteUtil.formatBoolean(schedule.isItemHeaderVisible());
        result[6] = schedule.getSeasonMonth();
        result[7] = firstTeam.getId();
        result[8] = secondTeam.getId();
        result[9] = firstTeam.getName();
        result[10] = secondTeam.getName();
        result[11] = schedule.getScoreInfo();
        result[12] = firstTeam.getScore();
        result[13] = secondTeam.getScore();
        // Also stored by ordinal, and read back through values() at cursor index 14.
        result[14] = schedule.getGameTimeGroup().ordinal();
        result[15] = schedule.getLocation();
        result[16] = schedule.getTournamentName();
        result[17] = schedule.getGameDateTimeUI();

        return result;
    }

    @Override
    public Alert convertDBValuesToBean(Cursor cursor) {
        // Reads by index rather than by column name, relying on findBeans querying the columns in
        // ALL_COLUMS order.
        long id = cursor.getLong(0);
        String title = cursor.getString(1);
        String description = cursor.getString(2);
        int alertBefore = cursor.getInt(3);
        long startTime = cursor.getLong(4);
        // A stored ordinal outside the current enum range throws ArrayIndexOutOfBoundsException
        // here, and findBeans then returns null.
        Alert alert = new Alert(id, title, description, Alert.AlertBefore.values()[alertBefore], startTime);

        // Builds a new Schedule with two new Teams filled only from the stored columns; no other
        // schedule fields are restored.
        Schedule schedule = new Schedule();
        Team[] teams = new Team[2];
        schedule.setTeams(teams);
        Team firstTeam = new Team();
        Team secondTeam = new Team();
        teams[0] = firstTeam;
        teams[1] = secondTeam;

        // Turns the stored integer back into the boolean written by formatBoolean.
        schedule.setItemHeaderVisible(SQLiteUtil.parseBoolean(cursor.getInt(5)));
        schedule.setSeasonMonth(cursor.getString(6));
        firstTeam.setId(cursor.getString(7));
        secondTeam.setId(cursor.getString(8));
        firstTeam.setName(cursor.getString(9));
        secondTeam.setName(cursor.getString(10));
        schedule.setScoreInfo(cursor.getString(11));
        firstTeam.setScore(cursor.getString(12));
        secondTeam.setScore(cursor.getString(13));
        schedule.setGameTimeGroup(Schedule.GameTimeGroup.values()[cursor.getInt(14)]);
        schedule.setLocation(cursor.getString(15));
        schedule.setTournamentName(cursor.getString(16));
        schedule.setGameDateTimeUI(cursor.getString(17));
        alert.setSchedule(schedule);
        return alert;
    }

}
