/*
 * Wraps a RelationResolver and a RepositoryRead so that relations and artifact properties are
 * fetched only when something requested is still missing. A relation needs loading when it is
 * unresolved, or when the artifact at its far end has a defined property that the
 * ArtifactPartSelector asks for and that is not yet initialized; isAllLoaded makes that check. The
 * multi-relation methods collect such relations, using the two findRelationsToLoad helpers where
 * they apply, and hand them to the original resolver in one call, and make no call when nothing is
 * missing. Methods that take a timestamp skip these checks and delegate straight away.
 */
package com.hp.systinet.pushnotification.impl.util;

import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.RepositoryRead;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves relations with lazy fetches; {@link #asRelationResolver()} exposes it as a RelationResolver.
 * The API is organized into two categories:
 * - regular methods which only fetch what is not loaded yet
 * - timestamp methods which always delegate to the original resolver
 */
public class LazyArtifactResolverImpl {

    /**
     * This is the underlying resolver; every relation load and every timestamped call ends here.
     */
    @Autowired
    private RelationResolver original;
    /**
     * The reader is used only for property fetches in fetchArtifactProperties.
     */
    @Autowired
    private RepositoryRead reader;

    /**
     * Loads properties on demand
     *
     * @param artifact artifact whose properties are loaded
     * @param selector properties to be loaded
     * @param forceUseReader if true, the properties are always fetched by the reader
     * @return artifact with proper properties loaded
     *
     * @throws RepositoryException
     */
    public ArtifactBase fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector, boolean forceUseReader)
            throws RepositoryException {

        // With forceUseReader the reader is called no matter what is already loaded, and the flag
        // is passed on; the input instance is returned after the fetch.
        if (forceUseReader) {
            reader.fetchArtifactProperties(artifact, selector, forceUseReader);
            return artifact;
        } else {
            return fetchArtifactProperties(artifact, selector);
        }
    }

    /**
     * Loads properties on demand
     *
     * @param artifact artifact whose properties are loaded, may be null
     * @param selector properties to be loaded
     * @return artifact with proper properties loaded
     *
     * @throws RepositoryException
     */
    public ArtifactBase fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector)
            throws RepositoryException {
        // A null artifact returns null before the descriptor is touched.
        if (artifact == null)
            return null;

        ArtifactDescriptor desc = artifact.getArtifactDescriptor();

        // Selector names are evaluated against the artifact's descriptor, and names the descriptor
        // does not define are skipped below, so they never trigger a fetch.
        List<String> propNames = selector.evaluatePropertiesNames(desc);

        for (String propertyName : propNames) {
            if (desc.isPropertyDefined(propertyName)) {
                // The first defined but uninitialized property triggers one reader fetch with the
                // whole selector, and the method then returns. For example, names [a, b] with a
                // loaded and b not give exactly one fetch; with both loaded they give none.
                if (!artifact.isPropertyInitialized(propertyName)) {
                    reader.fetchArtifactProperties(artifact, selector, false);
                    return artifact;
                }
            }
        }
        return artifact;
    }

    /**
     * Checks if all subjects to be loaded are loaded.
     * @param artifact Artifact to check for properties.
     * @param partSelector Properties to be checked.
     * @return True if properties are loaded, False otherwise.
     */
    private boolean isAllLoaded(ArtifactBase artifact, ArtifactPartSelector partSelector) {
        ArtifactDescriptor desc = artifact.getArtifactDescriptor();

        List<String> propNames = partSelector.evaluatePropertiesNames(desc);

        for (String propertyName : propNames) {
            // This is the same test as fetchArtifactProperties but without fetching; undefined
            // names are ignored, so a selector that names only undefined properties counts as all
            // loaded.
            if (desc.isPropertyDefined(propertyName)) {
                if (!artifact.isPropertyInitialized(propertyName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * lazy version of {@link RelationResolver#resolveRelation(com.hp.systinet.repository.sdm.properties.Relation,
     * com.hp.systinet.repository.structures.ArtifactPartSelector)}
     */
    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector) throws RepositoryException {
        // A resolved relation already holds its far-end artifact, so only that artifact's missing
        // properties are fetched; an unresolved relation goes to the original resolver.
        if(relation.isResolved()) {
            return fetchArtifactProperties(getResolvedArtifact(relation), partSelector);
        }

        return original.resolveRelation(relation, partSelector);
    }    

    /**
     * Method is NOT lazy.
     * 
     * {@link RelationResolver#resolveRelation(com.hp.systinet.repository.sdm.properties.Relation,
     * com.hp.systinet.repository.structures.ArtifactPartSelector, java.util.Date)}
     */
    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        // Passes straight through, so nothing already loaded on the artifacts is reused.
        return original.resolveRelation(relation, partSelector, timestamp);
    }

    /**
     * lazy version of {@link RelationResolver#resolveValidRelations(com.hp.systinet.repository.sdm.ArtifactBase,
     * com.hp.systinet.repository.structures.ArtifactPartSelector)}
     */
    public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector) throws RepositoryException {

        // Both branches return this same list of the artifact's relations; the call to
        // resolveRelations below is made only for its effect and its return value is ignored.
        List<Relation> relations = artifact.getRelations();

        // The list stays null while nothing needs loading, so the case where everything is loaded
        // allocates no list and makes no call.
        List<Relation> relationsToLoad = null; // Delay initialization

        // Unresolved relations always go to the load list. A resolved one goes only if its target
        // is present, readable and still missing selected properties. A null permission flag
        // counts as no permission.
        for (Relation relation : relations) {
            if (relation.isResolved()) {
                // Skip resolved relations with a missing target, without target read permission,
                // or whose target is already fetched with all properties
                if (relation.isTargetMissing() ||
                        !Boolean.TRUE.equals(relation.hasTargetReadPermission()) ||
                        isAllLoaded(getResolvedArtifact(relation), partSelector)) {
                    continue;
                }
            }

            // Lazily create relationsToLoad list.
            if (relationsToLoad == null) {
                relationsToLoad = new ArrayList<Relation>(relations.size());
            }

            relationsToLoad.add(relation);
        }

        if (relationsToLoad == null) {
            return relations;
        }

        // One batch call covers every relation that still needs data.
        original.resolveRelations(relationsToLoad, partSelector);
        return relations;
    }

    /**
     * Method is NOT lazy.
     *
     * {@link RelationResolver#resolveValidRelations(com.hp.systinet.repository.sdm.ArtifactBase,
     * com.hp.systinet.repository.structures.ArtifactPartSelector, java.util.Date)}
     */
    public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        return original.resolveValidRelations(artifact, partSelector, timestamp);
    }

    /**
     * Picks the far end of the relation: the target for an outgoing relation and the source for an
     * incoming one.
     */
    private ArtifactBase getResolvedArtifact(Relation relation) {
        return relation.isOutgoing() ? relation.getTargetArtifact() : relation.getSourceArtifact();
    }

    /**
     * lazy version of {@link RelationResolver#resolveSpecificRelations(com.hp.systinet.repository.sdm.ArtifactBase, java.util.Set,
     * com.hp.systinet.repository.structures.ArtifactPartSelector)}
     */
    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames,
                                                   ArtifactPartSelector partSelector) throws RepositoryException {
        // The one-element array lets findRelationsToLoad add its relation count back into this
        // method, and that count sizes the result list.
        int[] countRef = new int[]{0};

        ArtifactDescriptor dsc = artifact.getArtifactDescriptor();

        // Passing null starts a fresh list, and a non-null result means at least one named
        // relation is unresolved or is missing selected properties.
        List<Relation> relationsToLoad = this.findRelationsToLoad(artifact, relationNames, partSelector, null, countRef);

        if (relationsToLoad != null) {
            // If any named relation needs loading, the whole request goes to the original
            // resolver, including the relations that are already loaded.
            return original.resolveSpecificRelations(artifact, relationNames, partSelector);
        }

        // Everything is loaded, so the result is built from the artifact's own properties in the
        // iteration order of relationNames: all relations of a multiple property, or the one
        // relation of a single property.
        List<Relation> result = new ArrayList<Relation>(countRef[0]);
        for (String relationName : relationNames) {
            if (dsc.getPropertyDescriptor(relationName).getPropertyCardinality().isMultiple()) {
                result.addAll(artifact.getMultiRelationProperty(relationName));
            } else {
                result.add(artifact.getRelationProperty(relationName));
            }
        }

        return result;
    }

    /**
     * Method is NOT lazy.
     * <p/>
     * {@link RelationResolver#resolveSpecificRelations(com.hp.systinet.repository.sdm.ArtifactBase, java.util.Set,
     * com.hp.systinet.repository.structures.ArtifactPartSelector, java.util.Date)}
     */
    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames,
                                                   ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {

        // Passes straight through without any lazy check.
        return original.resolveSpecificRelations(artifact, relationNames, partSelector, timestamp);
    }

    /**
     * Appends to relationsToLoad, creating a LinkedList on the first hit, and returns it. It
     * returns null only if it received null and every relation is resolved with all selected
     * properties loaded. This lets callers chain calls across several artifacts.
     */
    private List<Relation> findRelationsToLoad(List<? extends Relation> relations,
                                               ArtifactPartSelector partSelector,
                                               List<Relation> relationsToLoad) {
        for (Relation relation : relations) {
            if (!relation.isResolved() || !isAllLoaded(getResolvedArtifact(relation), partSelector)) {
                if (relationsToLoad == null) {
                    relationsToLoad = new LinkedList<Relation>();
                }
                relationsToLoad.add(relation);
            }
        }
        return relationsToLoad;
    }

    /**
     * lazy version of {@link RelationResolver#resolveRelations(java.util.List,
     * com.hp.systinet.repository.structures.ArtifactPartSelector)}
     */
    public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector) throws RepositoryException {

            // An empty input returns a new empty list without calling the original resolver.
            if (relations.isEmpty()) {
                return new LinkedList<ArtifactBase>();
            }
            List<? extends Relation> relationsToLoad = findRelationsToLoad(relations, partSelector, null);

            // Only the relations that need loading are passed on; the original resolver attaches
            // their artifacts, so the list below still covers every relation.
            if (relationsToLoad != null) {
                // Only the collected subset goes to the original resolver.
                original.resolveRelations(relationsToLoad, partSelector);
            }

            // There is one entry per input relation, in the same order, taken from each relation's
            // far end.
            List<ArtifactBase> arts = new ArrayList<ArtifactBase>(relations.size());
            for (Relation relation : relations) {
                arts.add(getResolvedArtifact(relation));
            }
            return arts;
    }

    /**
     * Method is NOT lazy.
     *
     * {@link RelationResolver#resolveRelations(java.util.List,
     * com.hp.systinet.repository.structures.ArtifactPartSelector, java.util.Date)}
     */
    public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        // Passes straight through without any lazy check.
        return original.resolveRelations(relations, partSelector, timestamp);
    }

    /**
     * lazy version of {@link RelationResolver#resolveValidRelations(java.util.List,
     * com.hp.systinet.repository.structures.ArtifactPartSelector)}
     */
    public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts,
                                                                  ArtifactPartSelector partSelector) throws RepositoryException {
        // Collects across all artifacts so that at most one original call is made; for example,
        // three artifacts with one unloaded relation each give a single call carrying three
        // relations.
        List<Relation> relationsToResolve = null;

        for (ArtifactBase artifact : artifacts) {
            // Every relation of the artifact is checked here, and the only filter is resolution
            // state plus loaded properties; target presence and read permission are not checked.
            relationsToResolve = findRelationsToLoad(artifact.getRelations(), partSelector, relationsToResolve);
        }

        if (relationsToResolve == null) {
            // The input list itself is returned in both branches.
            return artifacts;
        }

        original.resolveRelations(relationsToResolve, partSelector);

        return artifacts;
    }

    /**
     * Method is NOT lazy.
     *
     * {@link RelationResolver#resolveValidRelations(java.util.List,
     * com.hp.systinet.repository.structures.ArtifactPartSelector, java.util.Date)}
     */
    public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts,
                                                                  ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        return original.resolveValidRelations(artifacts, partSelector, timestamp);
    }

    /**
     * Visits each named relation property: a multiple one yields its whole relation list, and a
     * single one is wrapped as a one-element list. Every visited relation is counted, loaded or
     * not. For example, names {x, y} where x holds three relations and y is single give a count of
     * 4.
     */
    private List<Relation> findRelationsToLoad(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector, List<Relation> relationsToLoad, int[] countRef) {

        ArtifactDescriptor dsc = artifact.getArtifactDescriptor();

        int count = 0;
        for (String relationName : relationNames) {
            List<Relation> rels;
            if (dsc.getPropertyDescriptor(relationName).getPropertyCardinality().isMultiple()) {
                rels = artifact.getMultiRelationProperty(relationName);
            } else {
                rels = Collections.singletonList(artifact.getRelationProperty(relationName));
            }
            for (Relation relation : rels) {
                ++count;
                if (!relation.isResolved() || !isAllLoaded(getResolvedArtifact(relation), partSelector)) {
                    if (relationsToLoad == null) {
                        relationsToLoad = new ArrayList<Relation>();
                    }
                    relationsToLoad.add(relation);
                }
            }
        }

        // countRef is optional, and the batch caller passes null.
        if (countRef != null) {
            countRef[0] += count;
        }

        return relationsToLoad;
    }

    /**
     * lazy version of {@link RelationResolver#resolveSpecificRelations(java.util.List, java.util.Set,
     * com.hp.systinet.repository.structures.ArtifactPartSelector)}
     */
    public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
                                                                     ArtifactPartSelector partSelector) throws RepositoryException {
        // Collects the same way as the list overload of resolveValidRelations, but only over the
        // named relation properties of each artifact.
        List<Relation> relationsToResolve = null;

        for (final ArtifactBase artifact : artifacts) {
            relationsToResolve = findRelationsToLoad(artifact, relationNames, partSelector, relationsToResolve, null);
        }

        if (relationsToResolve == null) {
            return artifacts;
        }

        // Only the collected relations are sent, in one resolveRelations call, and the input list
        // is returned unchanged.
        original.resolveRelations(relationsToResolve, partSelector);

        return artifacts;
    }

    /**
     * Method is NOT lazy.
     *
     * {@link RelationResolver#resolveSpecificRelations(java.util.List, java.util.Set,
     * com.hp.systinet.repository.structures.ArtifactPartSelector, java.util.Date)}
     */
    public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
                                                                     ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        // Passes straight through without any lazy check.
        return original.resolveSpecificRelations(artifacts, relationNames, partSelector, timestamp);
    }

    /**
     * A new adaptor is created on each call; it holds this instance, so calls made through it
     * still get the lazy checks.
     */
    public RelationResolver asRelationResolver() {
        return new RelationResolverAdaptor(this);
    }

    /**
     * Exposes {@link LazyArtifactResolverImpl} as a {@link RelationResolver} by delegating every call.
     */
    private static class RelationResolverAdaptor implements RelationResolver {

        /**
         * Each method forwards to the method with the same signature here, lazy and timestamped
         * alike.
         */
        private LazyArtifactResolverImpl delegate;

        private RelationResolverAdaptor(LazyArtifactResolverImpl delegate) {
            this.delegate = delegate;
        }

        @Override
        public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector) throws RepositoryException {
            return delegate.resolveRelation(relation, partSelector);
        }

        @Override
        public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
            return delegate.resolveRelation(relation, partSelector, timestamp);
        }

        @Override
        public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector) throws RepositoryException {
            return delegate.resolveValidRelations(artifact, partSelector);
        }

        @Override
        public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
            return delegate.resolveValidRelations(artifact, partSelector, timestamp);
        }

        @Override
        public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector) throws RepositoryException {
            return delegate.resolveSpecificRelations(artifact, relationNames, partSelector);
        }

        @Override
        public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
            return delegate.resolveSpecificRelations(artifact, relationNames, partSelector, timestamp);
        }

        @Override
        public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector) throws RepositoryException {
            return delegate.resolveRelations(relations, partSelector);
        }

        @Override
        public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
            return delegate.resolveRelations(relations, partSelector, timestamp);
        }

        @Override
        public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector) throws RepositoryException {
            return delegate.resolveValidRelations(artifacts, partSelector);
        }

        @Override
        public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
            return delegate.resolveValidRelations(artifacts, partSelector, timestamp);
        }

        @Override
        public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames, ArtifactPartSelector partSelector) throws RepositoryException {
            return delegate.resolveSpecificRelations(artifacts, relationNames, partSelector);
        }

        @Override
        public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
            return delegate.resolveSpecificRelations(artifacts, relationNames, partSelector, timestamp);
        }
    }
}
