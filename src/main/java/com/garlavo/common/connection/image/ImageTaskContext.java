/*
 * Tracks a lifecycle state for a group of image tasks, ordered INITIALIZING < CREATED < STARTED <
 * RESUMED, plus a hidden flag. Lifecycle calls move the state and, for foreground contexts, call
 * ImageFetcher.pokeAll at points where tasks may run again; destroy cancels this context's tasks.
 * Package code reads the result through state().
 */
package com.garlavo.common.connection.image;

public final class ImageTaskContext
{
    static final byte INITIALIZING = 0;
    static final byte CREATED = 1;
    static final byte STARTED = 2;
    static final byte RESUMED = 3;

    private boolean hidden;
    private final boolean background;
    private byte state;

    public ImageTaskContext()
    {
        this(false);
    }

    public ImageTaskContext(boolean background)
    {
        this.background = background;
        this.state = INITIALIZING;
    }

    public ImageTaskContext create()
    {
        // Background contexts skip CREATED and go straight to STARTED, and stop never takes them
        // lower either.
        if (background)
        {
            state = STARTED;
        }
        else
        {
            state = CREATED;
        }

        return this;
    }

    public ImageTaskContext start()
    {
        state = STARTED;

        if (!background)
        {
            ImageFetcher.pokeAll();
        }

        return this;
    }

    public ImageTaskContext resume()
    {
        byte curr = state;

        state = RESUMED;

        if (!background)
        {
            // Pokes only when coming up from CREATED; resuming from STARTED, as after pause, does
            // not poke.
            if (curr == CREATED)
            {
                ImageFetcher.pokeAll();
            }
        }

        return this;
    }

    public ImageTaskContext pause()
    {
        state = STARTED;
        return this;
    }

    public ImageTaskContext stop()
    {
        if (background)
        {
            state = STARTED;
        }
        else
        {
            state = CREATED;
        }

        return this;
    }

    public ImageTaskContext show()
    {
        hidden = false;

        if (!background)
        {
            if (state > CREATED)
            {
                ImageFetcher.pokeAll();
            }
        }

        return this;
    }

    public ImageTaskContext hide()
    {
        hidden = true;
        return this;
    }

    public ImageTaskContext destroy()
    {
        state = INITIALIZING;
        ImageFetcher.cancelAll(this);
        return this;
    }

    protected boolean prior(ImageTask task)
    {
        return true;
    }

    int state()
    {
        // A hidden context reports CREATED unless it is still INITIALIZING, so a hidden context in
        // RESUMED yields CREATED.
        return (hidden && state != INITIALIZING) ? CREATED : state;
    }
}
