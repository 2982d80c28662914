/*
 * Groups the sections of one combined server answer: a server timestamp plus one nested answer for
 * each kind of data, each typed as the matching Raw answer class in this package. It holds no
 * logic. Callers read the sections they need and convert the records through those classes.
 */
package ru.quatero.leader.communicator;

public class RawGetExpositionsData extends RawApiAnswer {
    /**
     * Kept as the raw server string; nothing here parses it into a date.
     */
    public String SERVER_DT;
    public RawGetBroadcasts BROADCASTS;
    /**
     * Typed as RawGetExpoProgram, so its records convert through toExpoProgramItem or
     * updateExpoProgramItem.
     */
    public RawGetExpoProgram PROGRAMS;
    public RawGetChatMsg CHATMSG;
    public RawGetCompanies COMPANY;
    public RawAppointments APPOINTMENTS;
    public RawCompGallery COMP_GALLERY;
    public RawExpoGallery EXPO_GALLERY;
    public RawGetCompanyContacts COMP_CONTACTS;
    public RawVisitors VISITORS;
    public RawVisitorAvals VISITOR_AVALS;
    public RawGetRubricators RUBRICATORS;
    public RawGetFaq FAQ;
    public RawGetNews NEWS;
    public RawGetItems ITEMS;
    public RawGetDirectory DIRECTORY;
    public RawGetSurveys SURVEYS;
    public RawGetSurveyQuestions SURVEY_QUESTIONS;
    public RawGetExhibitors EXHIBITORS;
    public RawGetSpeakers SPEAKERS;
    public RawGetFavProgr FAV_PROGR;
    public RawGetFavComp FAV_COMP;
    public RawMobAppImages MOBAPPIMAGES;
    public RawGetAttaches ATTACHES;
    public RawGetProgramQuestions PROGRAM_QUESTIONS;

}
