/*
 * The app's tracking rules, run in Rhino and driven by GoogleTracker (JSTracker): "templates" names
 * the parameters each tracked event needs, and assemble() turns an event into the fields that
 * GoogleTracker sends: type "pageTrack" with pageName, or an event's category, action, label and
 * value.
 */
var google_tracker = {

    templates: {
        pageView: ['pageName'],
        event: ['category', 'action', 'label', 'value']
    },

    assemble: function (name, data) {
        if (name == 'pageView') {
            return { type: 'pageTrack', pageName: data.pageName };
        }
        return { type: 'eventTrack', category: data.category, action: data.action, label: data.label, value: data.value };
    }
};
