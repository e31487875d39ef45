/*
 * Turns a stream of text pieces into pairs of raw text and MarkerContent, marking the text between
 * each marker's start and end tags. hasNext pulls pieces into pending and runs split until a pair
 * is ready. split alternates between looking for the earliest start tag and, inside a span,
 * looking for that marker's end tag. Streaming markers send a span out piece by piece, while other
 * markers hold it in inner until the end tag arrives. Each closed span is also kept whole in
 * closed, and when the pieces run out, whatever is still held is flushed as plain text.
 */
package kd.bos.gptas.common.llm.service;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import kd.bos.gptas.api.llm.MarkedMessageStream;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MarkerContent;
import kd.bos.gptas.api.llm.MarkerPair;

/**
 * Splits a message stream into plain and marked pairs as its pieces arrive. Text that may be the
 * start of a tag is held back until the next piece tells.
 */
class MarkerSplitter implements MarkedMessageStream {
    private final Iterator<String> pieces;
    private final List<Marker> markers;
    /**
     * Holds pairs that are built but not yet returned by next.
     */
    private final Deque<MarkerPair<String, MarkerContent>> ready = new ArrayDeque<>();
    private final List<MarkerContent> closed = new ArrayList<>();
    /**
     * Holds text received but not yet sent out; between spans, after split it is at most a
     * possible partial start tag.
     */
    private String pending = "";
    /**
     * The marker of the open span, or null between spans.
     */
    private Marker marker;
    // the start tag while no piece of a streaming span has gone out yet
    private String rawStart = "";
    /**
     * The content of the open span so far; it builds the whole MarkerContent and, for
     * non-streaming markers, the pair's raw text.
     */
    private final StringBuilder inner = new StringBuilder();

    MarkerSplitter(Iterator<String> pieces, List<Marker> markers) {
        this.pieces = pieces;
        this.markers = markers;
    }

    @Override
    public boolean hasNext() {
        while (ready.isEmpty() && pieces.hasNext()) {
            pending += pieces.next();
            split();
        }
        // Example: if a non-streaming span has reached "<b>brew</" when the stream ends, that text
        // goes out as plain "<b>brew</", and its content never reaches closed.
        if (ready.isEmpty() && (!pending.isEmpty() || marker != null)) {
            // the stream ended inside a span or on a partial tag: what is held goes out as plain text
            plain((marker == null ? "" : marker.isStream() ? rawStart : marker.getStartTag() + inner) + pending);
            pending = "";
            marker = null;
        }
        return !ready.isEmpty();
    }

    @Override
    public MarkerPair<String, MarkerContent> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return ready.poll();
    }

    @Override
    public Stream<MarkerPair<String, MarkerContent>> stream() {
        // The stream draws on this same iterator, so consuming it also advances next.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED), false);
    }

    @Override
    public List<MarkerContent> getAllMarkerContents() {
        // Returns the live list, so it grows as later spans close.
        return closed;
    }

    private void split() {
        while (true) {
            if (marker == null) {
                Marker found = null;
                int at = -1;
                int held = 0;
                for (Marker candidate : markers) {
                    int index = pending.indexOf(candidate.getStartTag());
                    // The earliest start tag wins; on a tie, the marker listed first stays.
                    if (index >= 0 && (at < 0 || index < at)) {
                        found = candidate;
                        at = index;
                    }
                    held = Math.max(held, partialTag(candidate.getStartTag()));
                }
                if (found == null) {
                    // Example with start tag <b>: pending "Tea is <" sends "Tea is " and holds
                    // back "<"; if the next piece is "b>brewed", the tag is then found at position
                    // 0.
                    plain(pending.substring(0, pending.length() - held));
                    pending = pending.substring(pending.length() - held);
                    return;
                }
                plain(pending.substring(0, at));
                // The start tag is removed from pending; rawStart keeps it for the raw text of the
                // span's first pair.
                pending = pending.substring(at + found.getStartTag().length());
                marker = found;
                rawStart = found.getStartTag();
                inner.setLength(0);
            } else {
                String endTag = marker.getEndTag();
                int at = pending.indexOf(endTag);
                // While no end tag has arrived, a trailing partial end tag stays pending. Example:
                // pending "brew</" with end tag "</b>" takes "brew" and keeps "</".
                String content = pending.substring(0, at >= 0 ? at : pending.length() - partialTag(endTag));
                inner.append(content);
                pending = pending.substring(at >= 0 ? at + endTag.length() : content.length());
                if (at >= 0) {
                    MarkerContent whole = MarkerContent.create(inner.toString(), marker, true);
                    closed.add(whole);
                    // Example: "Tea is <b>brewed</b> from leaves." in one piece gives plain "Tea
                    // is ", then the pair "<b>brewed</b>" for a non-streaming marker, then plain "
                    // from leaves." on the next loop. A streaming marker's closing pair carries
                    // only the content after its last sent piece.
                    ready.add(marker.isStream()
                            ? new MarkerPair<>(rawStart + content + endTag, MarkerContent.create(content, marker, true))
                            : new MarkerPair<>(marker.getStartTag() + inner + endTag, whole));
                    marker = null;
                    // The loop goes on, since the text after the end tag may hold another span.
                    continue;
                }
                if (marker.isStream() && !content.isEmpty()) {
                    ready.add(new MarkerPair<>(rawStart + content, MarkerContent.create(content, marker, false)));
                    // Clearing rawStart means only the span's first pair carries the start tag in
                    // its raw text.
                    rawStart = "";
                }
                return;
            }
        }
    }

    private void plain(String text) {
        if (!text.isEmpty()) {
            ready.add(new MarkerPair<>(text, MarkerContent.create(text)));
        }
    }

    /**
     * The length of the longest end of the pending text that begins the tag without being all of it.
     */
    private int partialTag(String tag) {
        // Checks from the longest candidate down; a one-character tag never holds anything back,
        // since the bound is then zero.
        for (int length = Math.min(pending.length(), tag.length() - 1); length > 0; length--) {
            if (pending.endsWith(tag.substring(0, length))) {
                return length;
            }
        }
        return 0;
    }
}
