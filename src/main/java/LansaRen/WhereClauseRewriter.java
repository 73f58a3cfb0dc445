/*
 * Moves conditions that FilterRules rejects as join conditions out of the ON clauses of a retrieve
 * request's join chain and ANDs them into the request filter. visit only handles query requests,
 * visits both halves of a composite, and rewrites a retrieve only when all of its joins are inner
 * and its source has a join. liftConditions rebuilds the join chain, using splitConditions on each
 * rejected ON condition. One-element arrays act as in-out parameters, so a helper can return both
 * a new source or ON condition and a new filter.
 */
package LansaRen;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Rewrites a retrieve request so that conditions inside join clauses that are
 * not join conditions are moved into the request filter.
 */
class WhereClauseRewriter extends RequestRewriter
{
    /**
     * Shared by all visit calls. Its source is reset to a new TableSource before each column pass.
     */
    private SourceCopier copier = new SourceCopier();

    //-------------------------------------------------------------------------
    /**
     * Creates a new instance of the WhereClauseRewriter class.
     */
    public WhereClauseRewriter( RequestRewriter parent, List<Exception> errors )
    {
        super( parent, errors );
    }

    //-------------------------------------------------------------------------
    /**
     * Apply the rewriter to the request.
     */
    @Override
    public void visit( ObjectRequest request, RewriteContext context )
        throws Exception
    {
        if ( !( request instanceof QueryRequest ) )
        {
            return;
        }

        if ( request instanceof CompositeRequest )
        {
            visit( ( ( CompositeRequest )request ).getFirst(), context );
            visit( ( ( CompositeRequest )request ).getSecond(), context );
            return;
        }

        RetrieveRequest retrieve = ( RetrieveRequest )request;
        // The new RewriteScope is set before any of the early returns below, so it is replaced
        // even when no rewrite follows.
        retrieve.setScope( new RewriteScope( this, errors, context ) );

        ColumnCollection items = retrieve.getColumns();
        FilterNode filter = retrieve.getFilter();
        TableSource all = retrieve.getSource();
        ColumnCollection joins = retrieve.getJoins();

        // Only rewrite when every join is an inner join.
        boolean hasOtherJoin = false;
        // A null join collection counts as having no outer join. Any join whose type is not INNER
        // stops the rewrite and leaves columns, filter and source as they were.
        if ( joins != null )
        {
            for ( Iterator iter = joins.iterator(); iter.hasNext(); )
            {
                JoinLink link = ( JoinLink )iter.next();
                if ( JoinType.INNER != link.getJoinType() )
                {
                    hasOtherJoin = true;
                    break;
                }
            }
        }

        if ( hasOtherJoin )
        {
            return;
        }

        // Stop when the source has no join.
        if ( ValueChecks.isNull( all.getJoin() ) )
        {
            return;
        }

        TableSource[] allHolder = new TableSource[] { all };
        FilterNode[] filterHolder = new FilterNode[] { filter };
        // After this call, allHolder holds the rebuilt source and filterHolder holds the original
        // filter combined with any lifted conditions.
        liftConditions( allHolder, filterHolder );

        TableSource newAll = new TableSource(
            all.getName() );

        // The columns are rewritten against a source that keeps only the original source name.
        copier.setSource( newAll );

        for ( int i = 0; i < items.size(); i++ )
        {
            RequestColumn item = ( RequestColumn )items.get( i );
            RequestColumn updated = FilterRules.rewriteColumn(
                                                            item,
                                                            null,
                                                            copier );
            if ( updated != item )
            {
                items.set( i, updated );
            }
        }

        // Results are written back only after liftConditions returns, so if it throws, filter and
        // source keep their old values.
        retrieve.setColumns( items );
        retrieve.setFilter( filterHolder[0] );
        retrieve.setSource( allHolder[0] );
    }

    //-------------------------------------------------------------------------
    /**
     * Walks the join chain of the source in joinHolder and moves conditions
     * that are not join conditions out of each join into the filter in
     * filterHolder.
     */
    private static void liftConditions(
        TableSource[] joinHolder,
        FilterNode[] filterHolder )
        throws Exception
    {
        TableSource join = joinHolder[0];
        FilterNode filter = filterHolder[0];
        // filterHolder is emptied so that splitConditions collects only the conditions lifted from
        // this chain. The original filter is put back in front of them at the end.
        filterHolder[0] = null;
        TableSource all = join;
        Vector lifted = new Vector();

        // Each pass copies the current table with its possibly reduced link and then moves to the
        // link's target. The loop ends at the first table without a join; that table is not copied
        // but stays the target of the last copied link.
        for (
            JoinLink link = all.getJoin();
            link != null;
            link = all.getJoin() )
        {
            FilterNode on = link.getCondition();
            if ( !FilterRules.isJoinCondition( on ) )
            {
                FilterNode[] inOnHolder = new FilterNode[] { on };
                splitConditions( inOnHolder, filterHolder );

                // Rebuilt with whatever splitConditions left of the ON condition, which is null
                // when every part was lifted.
                link = new JoinLink(
                    link.getJoinType(),
                    link.getTarget(),
                    inOnHolder[0],
                    link.getHint(),
                    link.getOptions() );
            }

            lifted.add( new TableSource(
                all.getCatalog(),
                all.getSchema(),
                all.getOwner(),
                all.getName(),
                link,
                all.getAlias(),
                all.getHints(),
                all.getIndex(),
                all.getFlags(),
                all.getTag() ) );

            all = link.getTarget();
        }

        if ( lifted.size() > 0 )
        {
            // The chain is rebuilt from its last link back, each table linking to the chain
            // rebuilt so far.
            join = ( TableSource )lifted.get( lifted.size() - 1 );

            // The copies still point at the original tables, so they are relinked. For A join B
            // join C, lifted holds A' (to B) and B' (to C); the loop builds A'' linking to B',
            // which gives A'' to B' to C.
            for ( int i = lifted.size() - 1; i >= 1; i-- )
            {
                TableSource next = join;
                TableSource table = ( TableSource )lifted.get( i - 1 );
                JoinLink link = table.getJoin();

                join = new TableSource(
                    table.getCatalog(),
                    table.getSchema(),
                    table.getOwner(),
                    table.getName(),
                    new JoinLink(
                        link.getJoinType(),
                        next,
                        link.getCondition(),
                        link.getHint(),
                        link.getOptions() ),
                    table.getAlias(),
                    table.getHints(),
                    table.getIndex(),
                    table.getFlags(),
                    table.getTag() );
            }
        }

        joinHolder[0] = join;

        // The original filter becomes the left operand. With filter x = 1 and lifted b.flag = 1,
        // the result is x = 1 And b.flag = 1. With no original filter, only the lifted conditions
        // remain, and these may be null.
        if ( filter != null )
        {
            if ( filterHolder[0] != null )
            {
                filterHolder[0] = new CompoundFilter(
                    filter,
                    LogicalOperator.And,
                    filterHolder[0] );
            }
            else
            {
                filterHolder[0] = filter;
            }
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Moves the conditions in the join condition of onHolder that are not
     * join conditions into the filter in filterHolder.
     */
    private static void splitConditions(
        FilterNode[] onHolder,
        FilterNode[] filterHolder )
        throws Exception
    {
        FilterNode on = onHolder[0];
        FilterNode filter = filterHolder[0];

        // Only CompoundFilter and SimpleFilter nodes are split. Any other node comes back
        // unchanged, and the filter is untouched.
        if ( onHolder[0] instanceof CompoundFilter )
        {
            CompoundFilter compoundFilter = ( CompoundFilter )onHolder[0];

            FilterNode left = compoundFilter.getLeft();
            FilterNode[] leftHolder = new FilterNode[] { left };
            boolean leftWasSplit = false;
            boolean rightWasSplit = false;
            // A side is split only if it is not itself a join condition. The left side is handled
            // first, so its lifted conditions sit earlier in the And chain of the filter.
            if ( !FilterRules.isJoinCondition( left ) )
            {
                splitConditions( leftHolder, filterHolder );
                leftWasSplit = true;
            }

            FilterNode right = compoundFilter.getRight();
            FilterNode[] rightHolder = new FilterNode[] { right };
            if ( !FilterRules.isJoinCondition( right ) )
            {
                splitConditions( rightHolder, filterHolder );
                rightWasSplit = true;
            }

            if ( leftWasSplit || rightWasSplit )
            {
                if ( leftHolder[0] != null && rightHolder[0] != null )
                {
                    on = new CompoundFilter(
                        leftHolder[0],
                        compoundFilter.getOperator(),
                        rightHolder[0] );
                    // filter is reloaded from filterHolder because the recursive calls added to
                    // it. Without this, the stale local value would overwrite their additions at
                    // the end.
                    filter = filterHolder[0];
                }
                else if ( leftHolder[0] != null )
                {
                    on = leftHolder[0];
                    filter = filterHolder[0];
                }
                else if ( rightHolder[0] != null )
                {
                    on = rightHolder[0];
                    filter = filterHolder[0];
                }
                else
                {
                    // Both sides were lifted completely, so nothing is left of the ON condition.
                    on = null;
                    filter = filterHolder[0];
                }
            }
        }
        else if ( onHolder[0] instanceof SimpleFilter )
        {
            SimpleFilter simpleFilter = ( SimpleFilter )onHolder[0];

            if ( !FilterRules.isJoinCondition( simpleFilter ) )
            {
                // A rejected single comparison leaves no ON condition behind. It is appended to
                // the filter with And, with the existing filter on the left.
                on = null;

                if ( filter != null )
                {
                    filter = new CompoundFilter(
                        filter,
                        LogicalOperator.And,
                        simpleFilter );
                }
                else
                {
                    filter = simpleFilter;
                }
            }
        }

        onHolder[0] = on;
        filterHolder[0] = filter;
    }
}
