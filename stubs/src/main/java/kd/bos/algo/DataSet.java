/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.algo;

/** Rows of a query, read once. */
public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    void close();
}
