package com.solrotro.trafficviolationrecord.adapter;

/**
 * One row's download: the task id FileDownloader gives (url, path), the video's url and the file
 * it is saved to.
 */
public class TasksManagerModel {
    private int id;
    private String url;
    private String path;

    public TasksManagerModel(int id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "TasksManagerModel{id=" + id + ", url='" + url + "', path='" + path + "'}";
    }
}
