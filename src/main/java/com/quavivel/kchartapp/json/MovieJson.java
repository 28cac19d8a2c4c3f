/*
 * Carries a page of movies as a Meta paging block plus a Movie list. Nothing is copied or checked,
 * so each field is null until its setter runs.
 */
package com.quavivel.kchartapp.json;

import java.util.ArrayList;

import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.beans.Meta;

/**
 * One page of movies: paging block and items.
 */
public class MovieJson {

	private Meta meta;
	private ArrayList<Movie> movies;

	public Meta getMeta() {
		return meta;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	public ArrayList<Movie> getMovies() {
		return movies;
	}
	public void setMovies(ArrayList<Movie> movies) {
		this.movies = movies;
	}
}
