var Platform = { name: "standin" };
