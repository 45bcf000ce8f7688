/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity.filter;

/** The conditions set on a warning schedule's form; the FCC data source builds its own. */
public class FilterCondition {
}
