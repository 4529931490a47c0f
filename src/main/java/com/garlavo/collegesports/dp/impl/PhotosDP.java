/*
 * Loads the photos of one album on a background task and passes the resulting array to the
 * caller's callback. loadPhotos destroys any task still held before starting a new one, and
 * destroy clears that task together with the base provider.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Photos;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

public class PhotosDP extends CSDataProvider
{
    private PhotosTask mPhotosTask;

    @Override
    public void destroy()
    {
        super.destroy();
        if (null != mPhotosTask)
        {
            mPhotosTask.destroy();
            mPhotosTask = null;
        }
    }

    public void loadPhotos(DataProviderCallback<Photos.Photo[]> callbacks, String photoAlbumId)
    {
        if (null != mPhotosTask) mPhotosTask.destroy();
        mPhotosTask = new PhotosTask(callbacks, photoAlbumId);
        mPhotosTask.execute();
    }

    private final class PhotosTask extends DataProvider.BaseTask<Photos.Photo[]>
    {
        private final String mPhotoAlbumId;

        public PhotosTask(DataProviderCallback<Photos.Photo[]> callbacks, String photoAlbumId)
        {
            super(callbacks);
            mPhotoAlbumId = photoAlbumId;
        }

        @Override
        protected Photos.Photo[] doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // The album id is sent as the albumId parameter of the photos feed URL.
            String photosFeed = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.photos",
                    ConfigurationManager.NLConfigurations.NLParams.put("albumId", mPhotoAlbumId));
            // CommonParser.parse is given the feed URL and an empty Photos bean, and the returned
            // array is whatever that bean holds afterwards.
            Photos photos = CommonParser.parse(photosFeed, new Photos());
            return photos.getPhotos();
        }
    }

}
