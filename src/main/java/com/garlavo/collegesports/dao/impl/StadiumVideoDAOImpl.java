/*
 * Builds an Episode from a stadium video XML document that is either downloaded from the
 * criteria's data URL or taken inline from its data content. Parsing runs in two stages:
 * default-values fills maps of image and video MediaFormats keyed by lookup name, then each event
 * is read with its timecodes, title, thumbnail and cameras. Every thumbnail, camera image and
 * video URL is built by parseMediaUrl from a media name and a format looked up in those maps, so
 * the default values must be parsed before the events. A failed download is printed and a parser
 * error is turned into a null Episode.
 */
package com.garlavo.collegesports.dao.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.Camera;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.bean.stadium.MediaFormat;
import com.garlavo.collegesports.dao.StadiumVideoDAO;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StadiumVideoDAOImpl implements StadiumVideoDAO {
    @Override
    public Episode loadEpisode(Criteria criteria) {
        Episode episode = null;
        String xml = null;
        try {
            // A data URL takes precedence over inline content; with neither, xml stays null and
            // loadEpisode returns null.
            if (!TextUtils.isEmpty(criteria.getDataUrl())) {
                xml = HttpDataService.getRemoteData(criteria.getDataUrl(), null);
            } else if (!TextUtils.isEmpty(criteria.getDataContent())) {
                xml = criteria.getDataContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xml != null) {
            episode = parseFromString(xml);
        }
        return episode;
    }

    @SuppressLint("DefaultLocale")
    private boolean isRemoteUrl(String url) {
        url = url.toLowerCase(Locale.US);
        return (url.startsWith("http://") || url.startsWith("https://"));
    }

    public Episode parseFromString(String xml) {
        Episode episode = null;

        if (xml != null) {
            try {
                // Only ParserException is caught here, and it turns into a null Episode.
                Element rootNode = DOMParser.parseFromXml(xml).getDocumentElement();
                if (rootNode != null) {
                    episode = new Episode();
                    // Order matters: the format maps must sit on the episode before the events are
                    // parsed, because event and camera URLs are looked up in them.
                    parseDefaultValues(rootNode, episode);
                    parseEvents(episode, rootNode);
                }
            } catch (ParserException ignored) {
                episode = null;
            }
        }

        return episode;
    }

    private void parseDefaultValues(Element rootNode, Episode episode) {
        // Without a default-values node neither format map is set by this method.
        Node defaultValuesNode = DOMUtil.getChildNode(rootNode, "default-values");
        if (defaultValuesNode != null) {
            parsePossibleImageFormats(defaultValuesNode, episode);
            parsePossibleVideoFormats(defaultValuesNode, episode);
        }
    }

    private void parsePossibleImageFormats(Node defaultValuesNode, Episode episode) {
        Node possibleImageFormatsNode = DOMUtil.getChildNode(defaultValuesNode,
                "possibleImageFormats");
        if (possibleImageFormatsNode != null) {
            Map<String, MediaFormat> possibleImageFormats = new HashMap<>();
            // The map is attached before it is filled; because the same instance is passed on, the
            // entries added below appear on the episode.
            episode.setPossibleImageFormats(possibleImageFormats);
            parseMediaFormats(possibleImageFormatsNode, possibleImageFormats);
        }
    }

    private void parsePossibleVideoFormats(Node defaultValuesNode, Episode episode) {
        Node possibleVideoFormatsNode = DOMUtil.getChildNode(defaultValuesNode,
                "possibleVideoFormats");
        if (possibleVideoFormatsNode != null) {
            Map<String, MediaFormat> possibleVideoFormats = new HashMap<>();
            episode.setPossibleVideoFormats(possibleVideoFormats);
            parseMediaFormats(possibleVideoFormatsNode, possibleVideoFormats);
        }
    }

    private void parseMediaFormats(Node imageFormatsNode,
                                   Map<String, MediaFormat> mediaFormats) {
        // getElementsByTagName searches all descendants, not just direct children, and each match
        // is cast to Element.
        NodeList mediaFormatNodeList = ((Element) imageFormatsNode)
                .getElementsByTagName("mediaFormat");
        for (int i = 0; i < mediaFormatNodeList.getLength(); ++i) {
            Element mediaFormatNode = (Element) mediaFormatNodeList.item(i);
            MediaFormat mediaFormat = new MediaFormat();
            parseMediaFormat(mediaFormatNode, mediaFormat);
            // Formats are keyed by lookup name, so a later mediaFormat with the same lookupName
            // replaces an earlier one.
            mediaFormats.put(mediaFormat.getLookupName(), mediaFormat);
        }
    }

    private void parseMediaFormat(Element mediaFormatNode, MediaFormat mediaFormat) {
        // All attributes, including width and height, are kept as unparsed strings.
        mediaFormat.setLookupName(mediaFormatNode.getAttribute("lookupName"));
        mediaFormat.setExtension(mediaFormatNode.getAttribute("extension"));
        mediaFormat.setProfile(mediaFormatNode.getAttribute("profile"));
        mediaFormat.setWidth(mediaFormatNode.getAttribute("width"));
        mediaFormat.setHeight(mediaFormatNode.getAttribute("height"));
        // The delivery URL is the prefix of every URL built from this format; without a delivery
        // child it is not set.
        Node deliveryNode = DOMUtil.getChildNode(mediaFormatNode, "delivery");
        if (deliveryNode != null) {
            mediaFormat.setDeliveryUrl(((Element) deliveryNode).getAttribute("url"));
        }
    }

    private void parseEvents(Episode episode, Element rootNode) {
        Node eventsNode = DOMUtil.getChildNode(rootNode, "events");
        if (eventsNode != null) {
            List<Event> events = new ArrayList<>();
            episode.setEvents(events);
            // Events are collected from all descendant event elements in document order.
            NodeList eventNodeList = ((Element) eventsNode).getElementsByTagName("event");
            for (int i = 0; i < eventNodeList.getLength(); ++i) {
                Element eventNode = (Element) eventNodeList.item(i);
                Event event = new Event();
                parseEvent(episode, eventNode, event);
                events.add(event);
            }
        }
    }

    private void parseEvent(Episode episode, Element eventNode, Event event) {
        // Timecodes are stored as raw attribute strings.
        event.setTcInDate(eventNode.getAttribute("tcInDate"));
        event.setTcInTime(eventNode.getAttribute("tcInTime"));
        // An event without evsContent keeps only its timecodes; title, thumbnail and cameras are
        // read from inside it.
        Node evsContentNode = DOMUtil.getChildNode(eventNode, "evsContent");
        if (evsContentNode != null) {
            String title = DOMUtil.getChildValue(evsContentNode, "title");
            event.setTitle(title);
            parseEventThumb(evsContentNode, event, episode);
            Node detailNode = DOMUtil.getChildNode(evsContentNode, "detail");
            if (detailNode != null) {
                Node camsNode = DOMUtil.getChildNode(detailNode, "cams");
                if (camsNode != null) {
                    parseCameras(episode, (Element) camsNode, event);
                }
            }
        }
    }

    private void parseEventThumb(Node evsContentNode, Event event, Episode episode) {
        Node thumbNode = DOMUtil.getChildNode(evsContentNode, "thumb");
        if (thumbNode != null) {
            // The thumbnail is resolved against the image formats, and the same URL serves as both
            // full and thumbnail image.
            String mediaName = ((Element) thumbNode).getAttribute("name");
            Node availableImageFormatsNode = DOMUtil.getChildNode(thumbNode,
                    "availableImageFormats");
            String mediaUrl = parseMediaUrl(mediaName, availableImageFormatsNode,
                    episode.getPossibleImageFormats());
            event.setFullImage(mediaUrl);
            event.setThumbnailImage(mediaUrl);
        }
    }

    /**
     * Builds the URL from the first listed available format only; returns null if there is no
     * formats node, no entries, no matching known format, or a media name under 9 characters.
     */
    private String parseMediaUrl(String mediaName, Node mediaFormatsNode,
                                 Map<String, MediaFormat> possibleImageFormats) {
        String mediaUrl = null;

        if (mediaFormatsNode != null) {
            NodeList availableMediaFormats = ((Element) mediaFormatsNode)
                    .getElementsByTagName("availableMediaFormat");
            if (availableMediaFormats.getLength() > 0) {
                // Only the first availableMediaFormat is used; any later entries are ignored.
                String lookupName = ((Element) availableMediaFormats.item
                        (0)).getAttribute("lookupName");
                MediaFormat mediaFormat = possibleImageFormats.get(lookupName);
                // Nine characters are needed to cut the three three-character directory segments
                // below.
                if (mediaFormat != null && mediaName != null && mediaName.length() >= 9) {
                    // Example: delivery URL D, name abcdefghi1, profile p and extension jpg give D
                    // + abc/def/ghi/abcdefghi1_p.jpg.
                    mediaUrl = mediaFormat.getDeliveryUrl()
                            + mediaName.substring(0, 3) + "/"
                            + mediaName.substring(3, 6) + "/"
                            + mediaName.substring(6, 9) + "/" + mediaName
                            + "_" + mediaFormat.getProfile()
                            + "." + mediaFormat.getExtension();
                }
            }
        }

        return mediaUrl;
    }

    private void parseCameras(Episode episode, Element camsNode, Event event) {
        // The list is attached to the event first and each camera is added before its fields are
        // filled, so the order follows the cam elements.
        List<Camera> cameras = new ArrayList<>();
        event.setCameras(cameras);
        NodeList cameraNodeList = camsNode.getElementsByTagName("cam");
        for (int i = 0; i < cameraNodeList.getLength(); ++i) {
            Element cameraNode = (Element) cameraNodeList.item(i);
            Camera camera = new Camera();
            cameras.add(camera);
            parseCamera(episode, cameraNode, camera);
        }
    }

    private void parseCamera(Episode episode, Element cameraNode, Camera camera) {
        String id = cameraNode.getAttribute("id");
        camera.setId(id);
        // The display title comes from StadiumMobileManager's mapping for the camera id, not from
        // the XML.
        String title = StadiumMobileManager.getDefault().getMappingCameraName(id);
        camera.setTitle(title);
        Node videoNode = DOMUtil.getChildNode(cameraNode, "video");
        if (videoNode != null) {
            String mediaName = ((Element) videoNode).getAttribute("name");
            Node videoThumbNode = DOMUtil.getChildNode(videoNode, "videoThumb");
            if (videoThumbNode != null) {
                Node availableImageFormatsNode = DOMUtil.getChildNode(videoThumbNode,
                        "availableImageFormats");
                // The video thumbnail uses the image formats with the video's own name and sets
                // only the full image.
                String videoThumbUrl = parseMediaUrl(mediaName, availableImageFormatsNode,
                        episode.getPossibleImageFormats());
                camera.setFullImage(videoThumbUrl);
            }
            Node availableVideoFormatsNode = DOMUtil.getChildNode(videoNode,
                    "availableVideoFormats");
            // The video URL uses the video formats; when there is no availableVideoFormats node it
            // is set to null.
            String videoUrl = parseMediaUrl(mediaName, availableVideoFormatsNode,
                    episode.getPossibleVideoFormats());
            camera.setVideoUrl(videoUrl);
        }
    }
}
